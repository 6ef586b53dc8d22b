package ru.lanriza.basecambgc32.utils;

/**
 * One entry of a choice list: the value stored on the board and the name shown for it.
 */
public class Dict {
    /**
     * Both fields are final, so an entry never changes once built.
     */
    private final int id;
    private final String name;

    public Dict(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
