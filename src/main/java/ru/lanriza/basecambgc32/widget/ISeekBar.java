package ru.lanriza.basecambgc32.widget;

/**
 * One control axis that the control screen drives: a position, whether it springs back home when
 * released, and whether it takes input.
 */
public interface ISeekBar {
    void setAutoHome(boolean autoHome);

    int getPosition();

    void setEnabled(boolean enabled);

    void setPosition(int position);
}
