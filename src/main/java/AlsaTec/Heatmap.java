/*
 * Turns a DataSet into a w-by-h grid of values plus a mask of the cells that received one. The
 * method is chosen by name: VORONOI spreads each point's value over nearby pixels within radius r,
 * and BLUR uses inverse-distance weighting. Both report progress to an optional observer; when its
 * reply yields true, the run stops and returns null. saveHeatmap writes only masked cells as CSV
 * rows.
 */
package AlsaTec;

import Data.IJ;
import Data.XY;

import Util.UtilMath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Heatmap
{
	public static final String
		VORONOI = "VORONOI",
		BLUR = "BLUR";

	/**
	 * values[x][y] holds a cell's value and mask[x][y] is true only where a value was assigned;
	 * both are indexed by x first, then y.
	 */
	private final int width, height;
	private double[][] values;
	private boolean[][] mask;

	public Heatmap(int w, int h)
	{
		width = w;
		height = h;
		values = new double[w][h];
		mask = new boolean[w][h];
	}

	public double[][] getValues()
	{
		return values;
	}

	public boolean[][] getMask()
	{
		return mask;
	}

	public static Heatmap generate(String type, DataSet dataSet, int w, int h, int r, HeatmapProgressObserver observer)
	{
		switch (type)
		{
			case VORONOI: return generateVoronoi(dataSet, w, h, r, observer);
			case BLUR: return generateBlur(dataSet, w, h, r, observer);
			// An unrecognised type name yields null rather than an exception.
			default: return null;
		}
	}

	public static Heatmap generateVoronoi(DataSet dataSet, int w, int h, int r, HeatmapProgressObserver observer)
	{
		long initTime = System.currentTimeMillis();

		Heatmap heatmap = new Heatmap(w, h);

		// Offsets within radius r, sorted so nearer offsets claim pixels first
		List<IJ> circleEnum = new ArrayList<>();
		int limit = r * r;
		for (int i = -r; i <= r; i++)
			for (int j = -r; j <= r; j++)
				if (i * i + j * j <= limit)
					circleEnum.add(new IJ(i, j));
		Collections.sort(circleEnum);
		int circleEnumSize = circleEnum.size();
		int[] circleEnumX = new int[circleEnumSize];
		int[] circleEnumY = new int[circleEnumSize];
		{
			for (int i = 0; i < circleEnumSize; i++)
			{
				IJ ij = circleEnum.get(i);
				circleEnumX[i] = ij.getI();
				circleEnumY[i] = ij.getJ();
			}
		}
		circleEnum = null;

		int dataSetSize = dataSet.size();
		int[] dataPointsX = new int[dataSetSize], dataPointsY = new int[dataSetSize];
		double[] dataPointsV = new double[dataSetSize];
		for (int i = 0; i < dataSetSize; i++)
		{
			DataPoint dataPoint = dataSet.get(i);
			XY xy = dataPoint.getPosition();
			// Positions are rounded to the nearest pixel here, whereas generateBlur truncates
			// them.
			dataPointsX[i] = (int)Math.round(xy.getX());
			dataPointsY[i] = (int)Math.round(xy.getY());
			dataPointsV[i] = dataPoint.getValue();
		}

		// Offsets form the outer loop, so each offset is tried for every point before the next
		// offset. A pixel already masked keeps the value of the first point that reached it, and
		// ties at one offset go to the lower data-set index. Pixels farther than r from every
		// point stay unmasked with value 0.0.
		for (int i = 0; i < circleEnumSize; i++)
		{
			// Progress is the fraction of offsets processed so far.
			if (observer != null && observer.communicateHeatmapProgress((double)i / circleEnumSize).get())
				return null;

			int traceX = circleEnumX[i];
			int traceY = circleEnumY[i];

			for (int j = 0; j < dataSetSize; j++)
			{
				int x = dataPointsX[j] + traceX;
				int y = dataPointsY[j] + traceY;

				if (!(UtilMath.isBetween(x, 0.0, w - 1) && UtilMath.isBetween(y, 0.0, h - 1)))
					continue;
				if (heatmap.mask[x][y])
					continue;

				heatmap.values[x][y] = dataPointsV[j];
				heatmap.mask[x][y] = true;
			}
		}

		long endTime = System.currentTimeMillis();
		System.out.println("HEATMAP GENERATION TOOK " + (endTime - initTime) + "ms.");
		return heatmap;
	}

	public static Heatmap generateBlur(DataSet dataSet, int w, int h, int r, HeatmapProgressObserver observer)
	{
		long initTime = System.currentTimeMillis();

		Heatmap heatmap = new Heatmap(w, h);

		int dataSetSize = dataSet.size();
		int[] dataSetXs = new int[dataSetSize];
		int[] dataSetYs = new int[dataSetSize];
		double[] dataSetZs = new double[dataSetSize];
		for (int i = 0; i < dataSetSize; i++)
		{
			DataPoint dataPoint = dataSet.get(i);
			XY position = dataPoint.getPosition();
			// Truncation puts a point at x = 3.7 in column 3.
			dataSetXs[i] = (int)position.getX();
			dataSetYs[i] = (int)position.getY();
			dataSetZs[i] = dataPoint.getValue();
		}

		// A negative radius means every data point contributes to every pixel
		boolean boundedExtrapolation = (r >= 0);
		int rSquared = r * r;

		for (int i = 0; i < w; i++)
		{
			if (observer != null && observer.communicateHeatmapProgress((double)i / w).get())
				return null;

			for (int j = 0; j < h; j++)
			{
				double numerator = 0.0;
				double denominator = 0.0;
				boolean useExactValue = false;

				for (int k = 0; k < dataSetSize; k++)
				{
					int dx = dataSetXs[k] - i;
					int dy = dataSetYs[k] - j;
					// A pixel that coincides with a point takes that point's value exactly and
					// stops, which avoids dividing by a zero distance below.
					if (dx == 0 && dy == 0)
					{
						useExactValue = true;
						heatmap.values[i][j] = dataSetZs[k];
						heatmap.mask[i][j] = true;
						break;
					}
					// Weight is 1/d^4. A pixel at distance 2 from a value-10 point and distance 4
					// from a value-20 point gets weights 1/16 and 1/256. The result is (0.625 +
					// 0.078125) / (0.0625 + 0.00390625) ≈ 10.59.
					double normSquared = (dx * dx + dy * dy);
					if (boundedExtrapolation && normSquared > rSquared)
						continue;

					heatmap.mask[i][j] = true;
					double weight = (1.0 / normSquared);
					weight *= weight;
					numerator += dataSetZs[k] * weight;
					denominator += weight;
				}

				// A pixel with no point within r keeps 0.0 and stays unmasked.
				if (useExactValue || denominator == 0.0)
					continue;
				heatmap.values[i][j] = numerator / denominator;
			}
		}

		long endTime = System.currentTimeMillis();
		System.out.println("HEATMAP GENERATION TOOK " + (endTime - initTime) + "ms.");
		return heatmap;
	}

	public static boolean saveHeatmap(Heatmap heatmap, File outputFile)
	{
		StringBuilder s = new StringBuilder();
		s.append("X,Y,VALUE\n");
		// Rows run x-major, one per masked cell. Locale.ROOT keeps '.' as the decimal separator so
		// the value never adds a comma to the CSV row.
		for (int i = 0; i < heatmap.width; i++)
			for (int j = 0; j < heatmap.height; j++)
				if (heatmap.mask[i][j])
					s.append(String.format(Locale.ROOT, "%d,%d,%f\n", i, j, heatmap.values[i][j]));

		try
		{
			// The bytes use the platform default charset; a write failure is printed and reported
			// as false rather than thrown.
			Files.write(outputFile.toPath(), s.toString().getBytes());
		}

		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
