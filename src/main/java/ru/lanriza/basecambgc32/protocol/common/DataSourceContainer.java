/*
 * Gives a node in the naming tree its dotted name: parent "camera" plus "focus" gives
 * "camera.focus", and a null parent keeps the bare name.
 */
package ru.lanriza.basecambgc32.protocol.common;

public class DataSourceContainer implements IDataSourceContainer {

    private String name;

    public DataSourceContainer(IDataSourceContainer a_parent, String a_name) {
        if (a_parent != null) {
            name = a_parent.getName() + "." + a_name;
        } else {
            name = a_name;
        }

    }

    @Override
    public String getName() {
        return name;
    }

}
