/*
 * Mutable integer pair used for screen sizes, banner sizes and computed positions.
 */
package ru.dalnoto.babyphone;

public class CPoint
{
    public int x;
    public int y;

    public CPoint(){}
    public CPoint(int _x,int _y)
    {
        x=_x;
        y=_y;
    }
}
