/*
 * Detects the OS family and hands hardware collection to the matching platform collector, built
 * with a TaskExecutor around the executor given to the constructor.
 */
package com._1c.license.activator.hard;

import com._1c.license.activator.internal.hard.IOsInfo;
import com._1c.license.activator.internal.hard.LinuxInfo;
import com._1c.license.activator.internal.hard.TaskExecutor;
import com._1c.license.activator.internal.hard.WindowsInfo;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Получение системы о аппаратуре
 * 
 * 
 */
public class HardInfo {
    private static final Logger LOGGER = LoggerFactory.getLogger(HardInfo.class);

    private final Executor executor;

    public HardInfo(Executor executor) {
        this.executor = executor;
    }

    public ComputerInfo getComputerInfo() throws ComputerInfoException {
        OsFamilyInfo osFamilyInfo = new OsFamilyInfo();
        OsFamily nameFamily = osFamilyInfo.getOsFamily();

        IOsInfo osInfo;
        switch (nameFamily) {
            case WINDOWS:
                osInfo = new WindowsInfo(new TaskExecutor(executor));
                break;
            case LINUX:
                osInfo = new LinuxInfo(new TaskExecutor(executor));
                break;
        	// OsFamilyInfo returns only WINDOWS or LINUX and throws for anything else, so with
        	// these constants this null is not reached. The branch also keeps osInfo definitely
        	// assigned for the compiler.
        	default:
        		return null;
        }

        ComputerInfo info = osInfo.getComputerInfo();
        LOGGER.debug("computer info : {}", info.toString());
        return info;
    }
}
