/*
 * Callbacks for numeric text input: editing starts, then the value changes, for an EditText paired
 * with its NumericDataAdapter, and finally editing finishes.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.widget.EditText;

import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;

public interface IInputNumberListener
{
    public abstract void onFinishEditing();

    public abstract void onStartEditing(EditText edittext, NumericDataAdapter numericdataadapter);

    public abstract void onValueChanged(EditText edittext, NumericDataAdapter numericdataadapter);
}
