/*
 * Callback contract through which a UI section reads, sets and registers its favorite flag with a
 * listener.
 */
package ru.lanriza.basecambgc32.ui.sections;

public interface IFavoriteSessionListenter
{
    public abstract boolean getFavotiteFlag(UISection uisection);

    public abstract void registryFavoriteSession(UISection uisection);

    public abstract void setFavotiteFlag(UISection uisection, boolean flag);
}
