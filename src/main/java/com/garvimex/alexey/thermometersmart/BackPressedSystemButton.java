/*
 * Contract for a back-press handler that returns a boolean result.
 */
package com.garvimex.alexey.thermometersmart;

public interface BackPressedSystemButton {
    boolean BackPressedSystemButton();
}
