package com.jalleza.tcpplotter;

/*
 * Objects in this class exist to cache coordinates, pass data to the views and also
 * calculate data like averages, standard deviations and cropped averages etc.
 *
 * Coordinate objects are treated in a circular buffer of maximum maxNumCoordinates.
 * They are passed to the CoordinateCache, one at a time, using the addCoordinate
 * method, which simply uses the next free spot in the circular buffer.
 * When the circular buffer is full, a newly added coordinate simply overwrites
 * the oldest coordinate in the buffer.
 *
 * There are functions to return coordinate values for individual axes x y and z,
 * together with the minimum, maximum and average of each axis.
 */
interface CoordinateCacheDelegate {

    void addCoordinate(
            double x, double y, double z // new coordinate to be added
    );

    int getNumCoordinates();

    /**
     * index is logical: 0 is the oldest stored coordinate, and getNumCoordinates() - 1 is the
     * newest.
     */
    double getX(int index);
    double getY(int index);
    double getZ(int index);

    /**
     * Bounds cover every coordinate added since the last clear(), including ones already
     * overwritten.
     */
    double getMinimumX();
    double getMaximumX();
    double getMinimumY();
    double getMaximumY();
    double getMinimumZ();
    double getMaximumZ();

    double getAverageX();
    double getAverageY();
    double getAverageZ();

    void clear();

    // Calculates the average of the stored coordinates.
    // The default one produces a mean (average).
    // The cropped average, on the other hand, ignores all coordinates outside a symmetrical percentage of the profile
    // and finds the average of whatever is left.
    // It's used as a means of finding an average if profile is received w a few big spikes near entry and/or
    // exit to the line.
    void calculateAverageCoordinate(boolean getCroppedMean, int percentToKeep);

    /**
     * Deviations are measured from the last calculated average, with divisor n - 1.
     */
    double calculateStandardDeviationX();
    double calculateStandardDeviationY();
    double calculateStandardDeviationZ();

    boolean geographicals();
}
