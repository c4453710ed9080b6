/*
 * Stand-in for the ad service's SDK: the callback through which AppConnect reports the points
 * that the user earned on its offer wall.
 */
package android.openapi.v2;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
