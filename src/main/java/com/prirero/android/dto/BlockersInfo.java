/*
 * Holds a list of Blocker entries read from JSON, each carrying a title, a message and the labels
 * of a cancel button and a next button. Field detection is turned off, so Jackson takes property
 * names only from the annotated getters. That is how keys such as cancel_button and next_button
 * reach the differently named cancelButtonText and nextButtonText.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around a list of {@link Blocker}s.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class BlockersInfo implements Serializable {

	/**
	 * Starts as an empty list, so a holder whose JSON lacks the blockers key reads as empty rather
	 * than null; setBlockers can still replace it with null.
	 */
	protected List<Blocker> blockers = new ArrayList<>();
	private static final long serialVersionUID = -1791986332052257948L;

	@JsonProperty("blockers")
	public List<Blocker> getBlockers() {
		return blockers;
	}

	public void setBlockers(List<Blocker> blockers) {
		this.blockers = blockers;
	}

	@Override
	public String toString() {
		return "BlockersInfo{" +
			"blockers=" + blockers +
			'}';
	}

	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
	public static class Blocker implements Serializable{
		private static final long serialVersionUID = 670085871194704492L;
		/**
		 * The four fields are package-private and carry no annotations; their JSON names come only
		 * from the getters below.
		 */
		String title, message, cancelButtonText, nextButtonText;

		@JsonProperty("cancel_button")
		public String getCancelButtonText() {
			return cancelButtonText;
		}

		@JsonProperty("message")
		public String getMessage() {
			return message;
		}

		@JsonProperty("next_button")
		public String getNextButtonText() {
			return nextButtonText;
		}

		@JsonProperty("title")
		public String getTitle() {
			return title;
		}

		public void setCancelButtonText(String cancelButtonText) {
			this.cancelButtonText = cancelButtonText;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setNextButtonText(String nextButtonText) {
			this.nextButtonText = nextButtonText;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return "Blocker{" +
				"title='" + title + '\'' +
				", message='" + message + '\'' +
				", cancelButtonText='" + cancelButtonText + '\'' +
				", nextButtonText='" + nextButtonText + '\'' +
				'}';
		}
	}

}
