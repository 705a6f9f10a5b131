/*
 * Holds the app's shared state as static fields, so every class in the process reads and writes
 * one copy with no instance to pass around. Sample buffers are fixed-size arrays allocated once
 * when the class loads; counters, averages, maxima and flags sit beside them. Only the speed,
 * brake and acceleration accessors take the class lock, and the two G setters convert their input
 * into units of g. init() returns most counters, flags and scalars to their starting values but
 * leaves the arrays, history maxima, settings and date fields as they are.
 */
package com.zaldelix.brakeindicatortrial;

import android.content.SharedPreferences;

public class DataSet {
	
	/**
	 * Capacity is fixed at 10000 entries; an index at or past the length throws
	 * ArrayIndexOutOfBoundsException, and init() does not clear the contents.
	 */
	public static float [] speedValues = new float [10000];
	public static float [] brakeValues = new float [10000];
	public static float [] accelValues = new float [10000];
	public static long [] speedTimes = new long [10000];
	public static float [] brakeValuesG = new float [1000];
	public static float [] accelValuesG = new float [1000];
	/**
	 * These two buffers hold 100000 entries each, ten times the arrays above.
	 */
	public static float [] speeds = new float [100000];
	public static long [] times = new long [100000];
	public static int speedsTotal = 0;
	
	public static float [] brakes40 = new float [1000];
	public static float [] brakes60 = new float [1000];
	public static float [] accels40 = new float [1000];
	public static float [] accels60 = new float [1000];
	public static float [] dailyBrakes = new float [1000];
	public static float [] dailyAccels = new float [1000];
	public static int [] dailyTyres = new int [1000];
	public static int totalDays = 0;
	
	public static int total = 0;
	public static int speedCount = 0;
	public static float brakeG = 0;
	public static float accelG = 0;
	public static float lastBrakeG = 0;
	public static float lastAccelG = 0;
	public static float averageBrakeG = 0;
	public static float averageAccelG = 0;
	public static float averageDailyBrakeG = 0;
	public static float averageDailyAccelG = 0;
	public static int brakesCount = 0;
	public static int accelsCount = 0;
	public static int totalBrakes = 0;
	public static int totalAccels = 0;
	public static int totalBrakes40 = 0;
	public static int totalAccels40 = 0;
	public static int totalBrakes60 = 0;
	public static int totalAccels60 = 0;
	public static boolean isBraking = false;
	public static boolean isAcceleration = false;
	public static float speed = 0;
	public static float avBrakeG = 0;
	public static float avAccelG = 0;	
	public static int deltaMs = 0;
	
	/**
	 * Set to 0 by BrakingActivity.onCreate; init() leaves it unchanged.
	 */
	public static int selectedTab = 0;
	
	public static boolean gpsEnabled = false;
	public static String gpsStatusDisabled = "GPS disabled";
	public static String gpsStatusEnabled = "GPS enabled";
	public static float accuracy = 0;
	public static int barwB = 10;
	public static int barwA = 10;
	public static boolean filled = false;
	public static boolean filledB = false;
	public static boolean filledA = false;
	public static boolean isFixed = false;
	public static boolean isRotated = false;
	public static boolean isExpired = false;
	
	public static float startSpeedMS = 0;
	public static float endSpeedMS = 0;
	public static long startTime = 0;
	public static long endTime = 0;
	public static float firstAccuracy = 0;
	public static float secondAccuracy = 0;
	
	public static boolean isMeasuring = false;
	public static float precision = 1;
	public static boolean onlyOne = false;
	
	public static boolean speedType = false;
	public static long totalTicks = 0;
	public static int period = 1000;
	
	public static float speed1 = 0;
	public static float speed2 = 0;
	public static long t1 = 0;
	public static long t2 = 0;
	
	public static long t40 = 0;
	public static long t60 = 0;
	
	public static int day = 0;
	public static int month = 0;
	public static int year = 0;
	
	public static float todayB = 0;
	public static float todayA = 0;
	
	public static boolean isWinter = false;
	public static boolean isWet = false;
	
	/**
	 * Null until other code assigns it, so any read before that sees null.
	 */
	public static SharedPreferences sp = null;
	
	public static float maxDailyBraking = 0;
	public static float maxDailyAcceleration = 0;	
	public static float maxHistoryBraking = 0;
	public static float maxHistoryAcceleration = 0;
	public static float maxRTBraking = 0;
	public static float maxRTAcceleration = 0;
	public static float maxRTSpeed = 0;
	
	public static boolean fl = false;
	
	public static int launches = 0;
	
	/**
	 * Stores the value divided by 9.8, turning m/s² into multiples of g: 4.9 gives 0.5. The method
	 * is synchronized on the class, so it and getAcc never interleave.
	 */
	public static synchronized void setAcc(float value){
		accelG = value;
		accelG = accelG/9.8f;}
	
	public static synchronized float getAcc(){
		return accelG;}
	
	/**
	 * Same conversion as setAcc: 9.8 gives 1.0, and a negative input stays negative.
	 */
	public static synchronized void setBrake(float value){
		brakeG = value;
		brakeG = brakeG/9.8f;}
	
	public static synchronized float getBrake(){
		return brakeG;}
	
	/**
	 * Stored unchanged, with no unit conversion.
	 */
	public static synchronized void setSpeed(float value){
		speed = value;}
	
	public static synchronized float getSpeed(){
		return speed;}
	
	/**
	 * Resets scalars only; lastBrakeG, lastAccelG, the maxHistory and maxRT values, launches, the
	 * date and weather flags and every array keep their contents.
	 */
	public static void init() {
		total = 0;
		speedCount = 0;
		brakeG = 0;
		accelG = 0;
		averageBrakeG = 0;
		averageAccelG = 0;
		averageDailyBrakeG = 0;
		averageDailyAccelG = 0;
		brakesCount = 0;
		accelsCount = 0;
		totalBrakes = 0; 
		totalAccels = 0;
		totalBrakes40 = 0;
		totalAccels40 = 0;
		totalBrakes60 = 0;
		totalAccels60 = 0;
		isBraking = false;
		isAcceleration = false;
		speed = 0;
		avBrakeG = 0;
		avAccelG = 0;
		
		gpsEnabled = false;
		
		accuracy = 0;
		
		filled = false;
		
		isFixed = false;
		
		startSpeedMS = 0;
		endSpeedMS = 0;
		startTime = 0;
		endTime = 0;
		firstAccuracy = 0;
		secondAccuracy = 0;
		isMeasuring = false;
		// Period and bar widths return to their declared initial values, 1000 and 10.
		period = 1000;
		speed1 = 0;
		speed2 = 0;
		t1 = 0;
		t2 = 0;
		speedsTotal = 0;
		barwB = 10;
		barwA = 10;
		totalDays = 0;
		
		maxDailyBraking = 0;
		maxDailyAcceleration = 0;
		
		filled = false;
		
		fl = false;	}

} //public class DataSet
