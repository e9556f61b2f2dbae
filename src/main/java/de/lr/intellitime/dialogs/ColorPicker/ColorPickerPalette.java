package de.lr.intellitime.dialogs.ColorPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * Table layout that holds the color swatches of the color picker.
 */
public class ColorPickerPalette extends TableLayout {

    /**
     * The two-argument constructor is the one used when the palette is inflated from XML.
     */
    public ColorPickerPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerPalette(Context context) {
		super(context);
	}
}
