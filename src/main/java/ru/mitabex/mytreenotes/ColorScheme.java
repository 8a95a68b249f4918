/*
 * Holds a fill colour and a stroke colour as packed ARGB ints. They can be set from colour strings
 * parsed by Color.parseColor or from raw ints, and read back as ints or as six-digit hex strings.
 */
package ru.mitabex.mytreenotes;

import android.graphics.Color;

import java.io.Serializable;

public class ColorScheme implements Serializable
{
    private Integer fillColor;
    private Integer strokeColor;

    /**
     * Defaults are a white fill with a blue stroke.
     */
    public ColorScheme()
    {
        super();
        fillColor = Color.WHITE;
        strokeColor = Color.BLUE;
    }

    public ColorScheme(String sFill, String sStroke)
    {
        super();
        // Color.parseColor throws IllegalArgumentException on an unknown string, so a bad argument
        // aborts construction.
        fillColor = Color.parseColor(sFill);
        strokeColor = Color.parseColor(sStroke);
    }

    public void setStrokeColor(String sStroke)
    {
        this.strokeColor = Color.parseColor(sStroke);
    }

    public void setFillColor(String sFill)
    {
        this.fillColor = Color.parseColor(sFill);
    }

    public void setStrokeColor(int nStroke)
    {
        this.strokeColor = nStroke;
    }

    public void setFillColor(int nFill)
    {
        this.fillColor = nFill;
    }

    public int getStrokeColor()
    {
        return strokeColor;
    }

    public String getStrokeHex() {
        // Masking with 0xFFFFFF removes the alpha byte, so 0x80FF0000 formats as #FF0000.
        return String.format("#%06X", strokeColor & 0xFFFFFF);
    }

    public int getFillColor()
    {
        return fillColor;
    }

    public String getFillHex() {
        return String.format("#%06X", fillColor & 0xFFFFFF);
    }
}
