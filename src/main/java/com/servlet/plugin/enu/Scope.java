/*
 * Declares two enum constants, SINGLE and MULTI, with no behavior.
 */
package com.servlet.plugin.enu;

public enum Scope {
    SINGLE,
    MULTI
}
