package com._1c.license.activator.internal.hard;

import com._1c.license.activator.hard.ComputerInfo;
import com._1c.license.activator.hard.ComputerInfoException;

/**
 * Operational system informations interface.
 */
public interface IOsInfo {

    /**
     * Get operational system informations.
     * @return computer information
     * @throws ComputerInfoException if an error occurred
     */
    ComputerInfo getComputerInfo() throws ComputerInfoException;
}
