/*
 * Runtime retention is what lets NetWorkChangeManager find the marked methods by reflection and
 * read each one's filter when it dispatches.
 */
package cn.rongcloud.common.networkstatus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method (one NetWorkState parameter) of an object registered with NetWorkChangeManager.
 * It is called when the connection type changes to monitorFilter.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NetWorkMonitor {
    /**
     * Each method has exactly one triggering state; reacting to several states takes one annotated
     * method per state.
     */
    NetWorkState monitorFilter();
}
