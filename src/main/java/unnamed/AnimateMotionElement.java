package unnamed;

import java.util.Vector;

// models an <animateMotion> element: animation whose values are a series of
// "x,y" coordinate pairs
public final class AnimateMotionElement extends AnimateBase {
	// positions parsed from the values attribute, stored as
	// float pairs [x, y]
	private float[][] points;
	// per-segment bezier control points {c1x, c1y, c2x, c2y},
	// null when none were given
	private float[][] controlPoints;

	/**
	 * Registers the element under the name "AnimateMotion".
	 */
	protected AnimateMotionElement(MainController controller) {
		super(controller, "AnimateMotion");
	}

	// returns the final position as {x, y}
	public final float[] getLastPoint() {
		// Needs parseValues to have run with at least one value; otherwise points is null or empty
		// and this throws.
		return points[points.length - 1];
	}

	/**
	 * Each token is scaled by screen/content size, multiplying before dividing: x "100" with
	 * screenWidth 240 and contentWidth 480 gives 100*240/480 = 50.
	 */
	protected final void parseValues(Vector values) {
		// parse each "x,y" token into [x, y]
		int count = values.size();
		points = new float[count][2];

		for (int idx = 0; idx < count; idx++) {
			String point = (String) values.elementAt(idx);
			// A token without a comma gives sep -1, so the x parse throws and x becomes 0, while y
			// parses the whole token: "15" yields [0, scaled 15].
			int sep = point.indexOf(',');
			// x coordinate, scaled from contentWidth to screenWidth
			try {
				points[idx][0] = Integer.parseInt(point.substring(0, sep))
						* controller.screenWidth
						/ controller.contentWidth;
			} catch (Exception e) {
				points[idx][0] = 0;
			}

			// y coordinate, scaled from contentHeight to screenHeight
			try {
				points[idx][1] = Integer.parseInt(point.substring(sep + 1))
						* controller.screenHeight
						/ controller.contentHeight;
			} catch (Exception e) {
				points[idx][1] = 0;
			}
		}
	}

	// interpolates the position for the given time:
	//   0) discrete: the start point of the segment
	//   1, 2) cubic bezier when control points are set, otherwise linear
	public final float[] positionAt(float time) {
		float[] outPair = new float[2];
		// The switch reads points[segment - 1], so this index must be at least 1.
		int segment = findKeyIndex(time);

		switch (calcMode) {
		case 0:
			// Returns the stored array itself, so a caller that writes into the result changes the
			// parsed point.
			outPair = points[segment - 1];
			break;
		case 1:
		case 2: {
			// fractional position within [keyTimes[segment-1], keyTimes[segment]]
			float[] segmentKeyTimes = {
					keyTimes[segment - 1], keyTimes[segment]
			};

			if (controlPoints == null) {
				float[] coords = {points[segment - 1][0], points[segment][0]};
				outPair[0] = linear(time, segmentKeyTimes, coords);
				coords[0] = points[segment - 1][1];
				coords[1] = points[segment][1];
				outPair[1] = linear(time, segmentKeyTimes, coords);
			} else {
				// 0 at the segment start, 1 at its end.
				double localT = (time - segmentKeyTimes[0])
						/ (segmentKeyTimes[1] - segmentKeyTimes[0]);

				float[] c1 = {
						controlPoints[segment - 1][0],
						controlPoints[segment - 1][1]
				};
				float[] c2 = {
						controlPoints[segment - 1][2],
						controlPoints[segment - 1][3]
				};
				float[] from = points[segment - 1];
				float[] to = points[segment];

				// cubic bezier: B(t) = (1-t)^3*p0 + 3*(1-t)^2*t*c1
				//                      + 3*(1-t)*t^2*c2 + t^3*p1
				double invT = 1.0 - localT;
				// The four weights always sum to 1; at localT 0.5 they are 0.125, 0.375, 0.375,
				// 0.125.
				double coef0 = invT * invT * invT;
				double coef1 = invT * 3.0 * invT * localT;
				double coef2 = localT * 3.0 * localT * invT;
				double coef3 = localT * localT * localT;

				// The cast drops the fraction, so the curved path lands on whole units, unlike the
				// linear branch.
				outPair[0] = (int) (coef0 * from[0] + coef1 * c1[0]
						+ coef2 * c2[0] + coef3 * to[0]);
				outPair[1] = (int) (coef0 * from[1] + coef1 * c1[1]
						+ coef2 * c2[1] + coef3 * to[1]);
			}
			break;
		}
		}
		return outPair;
	}

	protected final void parseCurvePoints(String spec) {
		// parse groups of four control point coordinates; x scaled by
		// screenWidth/contentWidth, y by screenHeight/contentHeight
		if (spec.equals(""))
			return;

		// With no controlPoints set, positionAt falls back to linear movement; an empty spec
		// leaves earlier control points as they were.
		Vector tokens = splitValues(spec);

		try {
			// 4 coords per curve: c1x, c1y, c2x, c2y
			int curveCount = tokens.size() / 4;
			controlPoints = new float[curveCount][4];

			for (int curve = 0; curve < curveCount; curve++) {
				for (int coord = 0; coord < 4; coord++) {
					if (coord == 0 || coord == 2)
						controlPoints[curve][coord] = Integer
								.parseInt((String) tokens.elementAt((curve << 2)
										+ coord))
								* controller.screenWidth
								/ controller.contentWidth;
					else
						controlPoints[curve][coord] = Integer
								.parseInt((String) tokens.elementAt((curve << 2)
										+ coord))
								* controller.screenHeight
								/ controller.contentHeight;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// One bad token discards every curve, not just the faulty one.
			controlPoints = null;
		}
	}

	public final void dispose() {
		super.dispose();
		controlPoints = null;
		points = null;
	}
}
