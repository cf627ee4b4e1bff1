/*
 * A word's text together with optional per-character samples that are either absent or exactly one
 * per character. getWeight reduces the samples to a coarse score of 0, 0.5 or 1 from the last two
 * weights. The three string getters serialize the samples, with null samples treated as 0.
 */
package com.zenvibex.minuum.gesture2;

public class Word {
	private final String text;
	private Sample[] samples;

	public Word(String text) {
		this.text = text;
		samples = null;
	}
	
	public Word(String text, Sample... samples) {
		this.text = text;

		// The sample count must equal the character count; for example "cat" needs exactly three
		// samples, or IllegalStateException is thrown.
		if(text.length() != samples.length){
			throw new IllegalStateException();
		}

		this.samples = samples;
	}

	public String getText() {
		return text;
	}

	public Sample[] getSamples() {
		return samples;
	}
	
	/**
	 * A single sample gives its own weight. With more samples only the last two count: a sum above
	 * 1.1 gives 1 (0.6 + 0.6), above 0.9 gives 0.5 (0.5 + 0.5), and otherwise 0 (0.4 + 0.4); null
	 * samples count as 0, and no samples give 0.
	 */
	public float getWeight() {
		float weight = 0f, lastWeight = 0f, secondLastWeight = 0f;
		if (samples != null && samples.length >= 1) {
			if (samples.length == 1) {
				weight = samples[0] != null ? samples[0].weight : weight;
			} else {
				// now look at last and nextLast
				lastWeight = samples[samples.length-1] != null ? samples[samples.length-1].weight : lastWeight;
				secondLastWeight = samples[samples.length-2] != null ? samples[samples.length-2].weight : secondLastWeight;
				if (lastWeight+secondLastWeight > 1.1) {
					weight = 1f;
				} else if (lastWeight+secondLastWeight > 0.9) {
					weight = .5f;
				}
			}
		}
		return weight;
	}
	
	/**
	 * Concatenates each weight truncated to an int, with a null sample as 0, so the weights 1.0,
	 * 0.7 and null give "100".
	 */
	public String getWeightString() {
		String weightString = "";
		if (samples != null && samples.length > 0) {
			for (Sample sample : samples) {
				weightString += sample == null ? 0 : (int) sample.weight;
			}
		}
		return weightString;
	}

	public String getXString() {
		if (samples != null && samples.length > 0) {
			StringBuilder xString = new StringBuilder();
			for (Sample sample : samples) {
				xString.append( String.format( "%.3f", sample == null ? 0 : sample.posX ) ).append( ',' );
			}
			// Removes the trailing comma; the loop has appended at least one comma because the
			// array is non-empty.
			xString.setLength( xString.length() - 1 );
			return xString.toString();
		}
		return "";
	}

	/**
	 * Like getXString, but serializes lapseTime instead of posX.
	 */
	public String getYString() {
		if (samples != null && samples.length > 0) {
			StringBuilder yString = new StringBuilder();
			for (Sample sample : samples) {
				yString.append( String.format( "%.3f", sample == null ? 0 : sample.lapseTime ) ).append( ',' );
			}
			yString.setLength( yString.length() - 1 );
			return yString.toString();
		}
		return "";
	}
	
}
