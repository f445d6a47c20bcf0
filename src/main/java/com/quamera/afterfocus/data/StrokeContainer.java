/*
 * Keeps brush strokes, each a list of points with a colour and a brush size, and carries them
 * across Android parcels. writeToParcel writes the stroke count and then, for each stroke, the
 * point count, the x/y pairs, the colour and the brush size. The private constructor reads them
 * back in that same order, so the two must change together.
 */
package com.quamera.afterfocus.data;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StrokeContainer implements Parcelable
{
	public static class Stroke
	{
		public ArrayList<Point> pts;
		public int color;
		public int brushSize;

		public Stroke()
		{
			pts = new ArrayList<Point>();
		}
	}

	public ArrayList<Stroke> strokes;

	public StrokeContainer()
	{
		strokes = new ArrayList<Stroke>();
	}

	private StrokeContainer(Parcel src)
	{
		strokes = new ArrayList<Stroke>();
		int stroke_count = src.readInt();
		for (int i = 0; i < stroke_count; ++i)
		{
			Stroke s = new Stroke();
			int pts_count = src.readInt();
			for (int j = 0; j < pts_count; ++j)
				s.pts.add(new Point(src.readInt(), src.readInt()));
			s.color = src.readInt();
			s.brushSize = src.readInt();
			strokes.add(s);
		}
	}

	/**
	 * Removes the most recent stroke; returns false and changes nothing when there are no strokes.
	 */
	public boolean deleteLastStroke()
	{
		if (strokes.isEmpty())
			return false;
		strokes.remove(strokes.size() - 1);
		return true;
	}

	public final static Parcelable.Creator<StrokeContainer> CREATOR = new Parcelable.Creator<StrokeContainer>()
	{
		@Override
		public StrokeContainer createFromParcel(Parcel source)
		{
			return new StrokeContainer(source);
		}

		@Override
		public StrokeContainer[] newArray(int size)
		{
			return new StrokeContainer[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(strokes.size());
		for (Stroke s : strokes)
		{
			dest.writeInt(s.pts.size());
			for (Point p : s.pts)
			{
				dest.writeInt(p.x);
				dest.writeInt(p.y);
			}
			dest.writeInt(s.color);
			dest.writeInt(s.brushSize);
		}
	}
}
