/*
 * Four integer levels, User 0 through Developer 3; MyApplication starts at User.
 */
package ru.lanriza.basecambgc32.app;

// определяет как отображать интерфейс
public class ViewLevel {
    public static int User = 0;
    public static int AdvancedUser = 1;
    public static int Expert = 2;
    public static int Developer = 3;
}
