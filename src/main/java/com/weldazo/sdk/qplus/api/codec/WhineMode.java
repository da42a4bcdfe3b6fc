/*
 * Voice-effect presets, each holding a fixed pitch shift and a zero tempo.
 */
package com.weldazo.sdk.qplus.api.codec;

public enum WhineMode
{
	DEFAULT(0, 0), FATHER_CHRISTMAS(-5, 0), OPTIMUS(-8, 0), DOLPHINE(7, 0), BABY(4, 0), SUBWOOFER(-3, 0);

	private int pitch = 0;
	private float tempo = 0;

	WhineMode(int pitch, float tempo)
	{
		this.pitch = pitch;
		this.tempo = tempo;
	}

	public int getPitch()
	{
		return pitch;
	}

	public float getTempo()
	{
		return tempo;
	}
}
