/*
 * Holds an answer's sequence id and value, both strings, with plain getters and setters.
 */
package com.zalbetra.bean;

public class AnswerJson {
	private String sequenceId;
	private String value;

	public String getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
