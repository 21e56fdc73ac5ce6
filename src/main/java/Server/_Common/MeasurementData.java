/*
 * Holds one named measurement's latest value with an update counter and timestamp, plus fixed
 * display settings; head reports the settings and get reports the current reading as JSON, both
 * synchronized against update.
 */
package Server._Common;

import com.google.gson.JsonObject;

public class MeasurementData
{
	private String name;
	/**
	 * index is -1 until the first update and then counts updates from 0.
	 */
	private long index = -1, time;
	private double value;
	private double dataMin, dataMax, dataScale;
	private int decimal;

	public MeasurementData(String name, double dataMin, double dataMax, double dataScale, int decimal)
	{
		this.name = name;
		this.dataMin = dataMin;
		this.dataMax = dataMax;
		this.dataScale = dataScale;
		this.decimal = decimal;
	}

	public String getName()
	{
		return name;
	}

	public synchronized void update(double value)
	{
		index++;
		time = System.currentTimeMillis();
		this.value = value;
		System.out.printf("[UPDATE(%s)] %s\n", name, value);
	}

	/**
	 * The settings never change after construction, so this output is the same on every call.
	 */
	public synchronized JsonObject head()
	{
		JsonObject res = new JsonObject();
		res.addProperty("data_min", dataMin);
		res.addProperty("data_max", dataMax);
		res.addProperty("data_scale", dataScale);
		res.addProperty("decimal", decimal);
		return res;
	}

	public synchronized JsonObject get()
	{
		JsonObject res = new JsonObject();
		res.addProperty("index", index);
		res.addProperty("time", time);
		res.addProperty("value", value);
		return res;
	}

	@Override
	public String toString()
	{
		return get().toString();
	}
}
