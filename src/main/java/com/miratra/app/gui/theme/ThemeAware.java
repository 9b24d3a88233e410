/*
 * Lets a control recolour itself from the colours a theme passes in.
 */
package com.miratra.app.gui.theme;

public interface ThemeAware
{
	void applyTheme( ColorSource colors );
}
