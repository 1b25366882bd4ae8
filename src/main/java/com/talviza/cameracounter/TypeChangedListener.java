package com.talviza.cameracounter;

/**
 * Told the selected type each time the type inputs are evaluated: the overall input number, 0 for
 * none or -1 for several.
 */
public interface TypeChangedListener
{
    void onTypeChanged(int newType);
}
