/*
 * Serializable pair of head and body with plain accessors. Both fields stay null until they are
 * set.
 */
package services;

import java.io.Serializable;

/**
 * A parsed caption document: the head (regions and styles) and the body (timed paragraphs).
 */
public class Subtitles implements Serializable {
	private static final long serialVersionUID = 1L;
	private Head head;
	private Body body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}
}
