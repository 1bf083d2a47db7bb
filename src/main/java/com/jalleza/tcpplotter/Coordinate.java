package com.jalleza.tcpplotter;

/**
 * Point or vector. Rotation, bearing and range use only x and y. z is only copied.
 */
class Coordinate {

    double x = 0;
    double y = 0;
    double z = 0;

    Coordinate () { this.x = 0; this.y = 0; this.z = 0; }
    Coordinate (double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    Coordinate (Coordinate coord) { this.x = coord.x; this.y = coord.y; this.z = coord.z; }

    // Rotate .x and .y by the given angle in degrees.

    void rotate (double angle) {
        // Counter-clockwise rotation for positive angles, e.g. (1,0) by 90 gives (0,1). A zero
        // angle leaves the point unchanged.
        if (Maths.doubleIsNotZero(angle)) {
            double angleRad = Math.toRadians(angle);
            double sinAngle = Math.sin(angleRad);
            double cosAngle = Math.cos(angleRad);
            double x = this.x;
            double y = this.y;
            this.x = x * cosAngle - y * sinAngle;
            this.y = y * cosAngle + x * sinAngle;
        }
    }

    // Given a bearing and separate offsets in the forward and right directions,
    // update .x and .y by the corresponding offsets at right angles to the current course.

    void offsetAndRotate (double fwdOffset, double rightOffset, double angle) {
        if (Maths.doubleIsNotZero(angle)) {
            double angleRad = Math.toRadians(angle);
            double sinAngle = Math.sin(angleRad);
            double cosAngle = Math.cos(angleRad);
            // At angle 0, forward is +x and right is +y. This differs from the two-argument
            // overload, where bearing 0 is +y.
            this.x = this.x - rightOffset * sinAngle + fwdOffset * cosAngle;
            this.y = this.y + rightOffset * cosAngle + fwdOffset * sinAngle;
        }
        else {
            this.x += fwdOffset;
            this.y += rightOffset;
        }
    }

    // Given a bearing and an offset in the forward direction, update .x and .y by the appropriate offsets for the bearing.

    void offsetAndRotate(double offset, double angle) {
        if (Maths.doubleIsNotZero(offset)) {
            if (Maths.doubleIsNotZero(angle)) {
                double angleRad = Math.toRadians(angle);
                // Bearing 0 moves along +y and 90 along +x. Example: offset 10 at bearing 90 adds
                // 10 to x.
                this.x += Math.sin(angleRad) * offset;
                this.y += Math.cos(angleRad) * offset;
            }
            else {
                this.y += offset;
            }
        }
    }

    /**
     * Degrees from this point to v2, 0 to 360, with 0 along +y and 90 along +x. Example: a
     * relative offset of (1,-1) gives 135 and (-1,-1) 225. Coincident points give 0.
     */
    double bearing (Coordinate v2) {

        double angle = 0;
        double erx = v2.x - this.x;
        double ery = v2.y - this.y;
        double range = Math.sqrt(erx * erx + ery * ery);

        if (Maths.doubleIsNotZero(ery)) {
            if (Maths.doubleIsNotZero(erx)) {
                angle = Math.toDegrees(Math.asin(erx / range));
                if (ery < 0) angle = 180 - angle;
                else if (angle < 0) angle += 360;
            } else if (ery < 0) {
                angle = 180;
            }
        }
        else if (Maths.doubleIsNotZero(erx)) {
            angle = erx > 0? 90 : 270;
        }

        return angle;
    }


    /**
     * Straight-line distance in the x-y plane. z is ignored.
     */
    double range (Coordinate v2) {
        double erx = Math.abs(v2.x - this.x);
        double ery = Math.abs(v2.y - this.y);
        return Math.sqrt(erx * erx + ery * ery);
    }

}
