/*
 * Names four detail-screen kinds as plain enum constants with no data.
 */
package rnow;

public enum ActivityEnum{
	
	MovieDetail, TVShowDetail, EpisodeDetail, SeasonDetail
}
