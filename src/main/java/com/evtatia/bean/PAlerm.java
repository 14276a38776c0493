/*
 * Holds one alarm's settings: a name, morning and night times each with an on/off state, seven day
 * flags, a picture folder with its display name, a ringtone, vibration, delay, duration, volume
 * and an airplane flag. The one-argument constructor fills defaults: both times empty, every day
 * and both states on, the system default alarm ringtone, delay 10, duration 5 and volume 50. The
 * full constructor takes every value. equals and hashCode cover every field, so two alarms are
 * equal only when all settings match.
 */
package com.evtatia.bean;

import android.media.RingtoneManager;

import java.util.Arrays;

public class PAlerm {
	private String name;
	private String morningTime;
	private boolean morningState;
	private String nightTime;
	private boolean nightState;
	/**
	 * Seven flags indexed 0 to 6; the array is created here and never replaced, so the
	 * constructors and setDay write into it.
	 */
	private boolean[] day=new boolean[7];
	private String folderName;
	private String folderDisplayName;
	private PRingtone ringtone;
	private boolean vibrateState;
	private int delay;
	private int duration;
	private int volume;
	private boolean airplaneState;

	public PAlerm(String alermName){
		this.name=alermName;
		this.morningTime="";
		this.morningState=true;
		this.nightTime="";
		this.nightState=true;
		for(int i=0;i<7;i++)
			this.day[i]=true;
		this.folderName="";
		this.folderDisplayName="全部";
		// getDefaultUri returns the system settings URI for the default alarm sound, kept here as
		// a string.
		this.ringtone=new PRingtone("默认", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
		this.vibrateState=false;
		this.delay=10;
		this.duration=5;
		this.volume=50;
		this.airplaneState=false;
	}
	
	public PAlerm(String alermName, String morningTime, boolean morningState, String nightTime, boolean nightState, boolean[] day, String folderName, String folderDisplayName, PRingtone ringtone, boolean vibrate, int delay, int duration, int volume, boolean airplaneState) {
		this.name=alermName;
		this.morningTime=morningTime;
		this.morningState=morningState;
		this.nightTime=nightTime;
		this.nightState=nightState;
		// Copies element by element into this object's own array, so later changes to the caller's
		// array do not reach this alarm; the argument needs at least seven elements or this throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0;i<7;i++)
			this.day[i]=day[i];
		this.folderName=folderName;
		this.folderDisplayName=folderDisplayName;
		this.ringtone=ringtone;
		this.vibrateState=vibrate;
		this.delay=delay;
		this.duration=duration;
		this.volume=volume;
		this.airplaneState=airplaneState;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getMorningTime() {
		return morningTime;
	}

	public void setMorningTime(String morningTime) {
		this.morningTime = morningTime;
	}

	public boolean getMorningState() {
		return morningState;
	}

	public void setMorningState(boolean morningState) {
		this.morningState = morningState;
	}

	public String getNightTime() {
		return nightTime;
	}

	public void setNightTime(String nightTime) {
		this.nightTime = nightTime;
	}

	public boolean getNightState() {
		return nightState;
	}

	public void setNightState(boolean nightState) {
		this.nightState = nightState;
	}

	/**
	 * i must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public boolean getDay(int i){
		return day[i];
	}
	
	public void setDay(int i, boolean b){
		this.day[i]=b;
	}
	
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderDisplayName() {
		return folderDisplayName;
	}

	public void setFolderDisplayName(String folderDisplayName) {
		this.folderDisplayName = folderDisplayName;
	}

	public PRingtone getRingtone() {
		return ringtone;
	}

	public void setRingtone(PRingtone ringtone) {
		this.ringtone = ringtone;
	}

	public boolean getVibrateState() {
		return vibrateState;
	}

	public void setVibrateState(boolean vibrate) {
		this.vibrateState = vibrate;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public boolean getAirplaneState(){
		return airplaneState;
	}
	
	public void setAirplaneState(boolean b){
		this.airplaneState=b;
	}
	
	/**
	 * Folds every field that equals compares into a chain with multiplier 31. Booleans add 1231 or
	 * 1237, the values Boolean.hashCode uses, and a null string or ringtone adds 0. Example: two
	 * alarms differing only in volume, 50 versus 51, get hashes that differ by exactly 1, since
	 * volume is added last.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (airplaneState ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(day);
		result = prime * result + delay;
		result = prime * result + duration;
		result = prime * result
				+ ((folderDisplayName == null) ? 0 : folderDisplayName.hashCode());
		result = prime * result
				+ ((folderName == null) ? 0 : folderName.hashCode());
		result = prime * result + (morningState ? 1231 : 1237);
		result = prime * result
				+ ((morningTime == null) ? 0 : morningTime.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (nightState ? 1231 : 1237);
		result = prime * result
				+ ((nightTime == null) ? 0 : nightTime.hashCode());
		result = prime * result + ((ringtone != null) ? ringtone.hashCode() : 0);
		result = prime * result + (vibrateState ? 1231 : 1237);
		result = prime * result + volume;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match rather than instanceof, so a subclass instance never equals a PAlerm.
		if (getClass() != obj.getClass())
			return false;
		PAlerm other = (PAlerm) obj;
		if (airplaneState != other.airplaneState)
			return false;
		// Compares the seven day flags by value, matching the Arrays.hashCode used above.
		if (!Arrays.equals(day, other.day))
			return false;
		if (delay != other.delay)
			return false;
		if (duration != other.duration)
			return false;
		if (folderDisplayName == null) {
			if (other.folderDisplayName != null)
				return false;
		} else if (!folderDisplayName.equals(other.folderDisplayName))
			return false;
		if (folderName == null) {
			if (other.folderName != null)
				return false;
		} else if (!folderName.equals(other.folderName))
			return false;
		if (morningState != other.morningState)
			return false;
		if (morningTime == null) {
			if (other.morningTime != null)
				return false;
		} else if (!morningTime.equals(other.morningTime))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (nightState != other.nightState)
			return false;
		if (nightTime == null) {
			if (other.nightTime != null)
				return false;
		} else if (!nightTime.equals(other.nightTime))
			return false;
		// Relies on PRingtone.equals; ringtone also feeds hashCode, so PRingtone's equals and
		// hashCode must agree with each other.
		if (ringtone == null) {
			if (other.ringtone != null)
				return false;
		} else if (!ringtone.equals(other.ringtone))
			return false;
		if (vibrateState != other.vibrateState)
			return false;
		if (volume != other.volume)
			return false;
		return true;
	}

}
