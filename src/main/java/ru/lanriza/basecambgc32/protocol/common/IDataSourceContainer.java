/*
 * Supplies the name that child sources and containers put in front of their own dotted names.
 */
package ru.lanriza.basecambgc32.protocol.common;

public interface IDataSourceContainer {
    String getName();
}
