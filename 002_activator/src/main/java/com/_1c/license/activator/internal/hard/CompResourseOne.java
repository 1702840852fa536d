package com._1c.license.activator.internal.hard;

import com._1c.license.activator.hard.CompResource;

/**
 * Same component resource instances.
 */
public class CompResourseOne {

    /**
     * Component resource class.
     */
    private CompResource compResource;
    /**
     * Number of instances.
     */
    private int count;

    /**
     * Constructor.
     * @param compResource component resource class
     */
    public CompResourseOne(CompResource compResource) {
        // The count starts at zero; inc adds one for each matching instance.
        this.compResource = compResource;
    }

    /**
     * Return number of instances.
     * @return number of instances
     */
    public int getCount() {
        return count;
    }

    /**
     * Increase number of instances.
     */
    public void inc() {
        ++count;
    }

    /**
     * Decrease number of instances.
     * @param c count
     */
    public void dec(int c) {
        // No lower bound is checked, so subtracting more than was counted leaves the count
        // negative.
        count -= c;
    }

    /**
     * Return component resource class.
     * @return component resource class
     */
    public CompResource getCompResource() {
        return compResource;
    }
}
