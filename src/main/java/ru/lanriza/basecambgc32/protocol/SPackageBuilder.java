/*
 * Declares no fields or methods, so an instance carries no state.
 */
package ru.lanriza.basecambgc32.protocol;

public class SPackageBuilder {
}
