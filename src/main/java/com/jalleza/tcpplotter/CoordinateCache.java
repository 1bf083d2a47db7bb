package com.jalleza.tcpplotter;

/**
 * Stores up to a fixed number of coordinates in a ring buffer and keeps running per-axis bounds
 * and an average that is recalculated on demand. Min and max only ever widen as coordinates are
 * added. Coordinates overwritten in the buffer stay counted in the bounds until clear().
 */
public class CoordinateCache implements CoordinateCacheDelegate {
    // A coordinate transformation to apply to incoming coordinates
    // eg to convert from geographical (lat lon) to easting and northing
    // These can then be simply subtracted to give East and North distances which
    // feels intuitive.
    enum CoordTransformation {
        NONE,
        GEOG_UTM
    }
    private Coordinate[] coordinates = null;// circular buffer of up to max number of received coordinates
    private Coordinate origin = null;

    // Circular buffer management
    private int insertIndex = 0; // where we'll next add a coordinate
    private int numCoordinates = 0; // How many coordinates in coordinates[] currently
    /**
     * Must be at least 1. With 0 the first addCoordinate would index past the empty array.
     */
    private int maxNumCoordinates = 0; // Max number we can hold

    private double minX = 0.0;
    private double maxX = 0.0;
    private double minY = 0.0;
    private double maxY = 0.0;
    private double minZ = 0.0;
    private double maxZ = 0.0;

    /**
     * One object reused for every result. The average getters show the last
     * calculateAverageCoordinate() or clear(), not the current buffer contents.
     */
    private Coordinate average = null;
    CoordTransformation trans = CoordTransformation.NONE;

    /*
     *
     * NO coordinate transformation in following CoordinateCache constructor
     *
     * @param int maxNumCoordinates: The number of Coordinates this CoordinateCache
     *                               will hold in its circular buffer before overwriting
     *                               the oldest ones when it becomes full.
     */
    CoordinateCache(int maxNumCoordinates) {
        this.maxNumCoordinates = maxNumCoordinates;
        this.coordinates = new Coordinate[this.maxNumCoordinates];
        this.average = new Coordinate();
        this.trans = CoordinateCache.CoordTransformation.NONE;
    }
    /*
     *
     * Coordinate transformation specified
     *
     * @param int maxNumCoordinates: The number of Coordinates this CoordinateCache
     *                               will hold in its circular buffer before overwriting
     *                               the oldest ones when it becomes full.
     * @param CoordTransformation trans: The transformation to apply to incoming coordinates
     *                                   before storing or calculating averages etc.
     */
    CoordinateCache(int maxNumCoordinates, CoordTransformation trans) {
        this.maxNumCoordinates = maxNumCoordinates;
        this.coordinates = new Coordinate[this.maxNumCoordinates];
        this.average = new Coordinate();
        this.trans = trans;
    }

    /*
     * Getter for the origin value.
     */
    Coordinate getOrigin() {
        return this.origin;
    }
    /*
     * Allows the origin to be set
     */
    void setOrigin(Coordinate origin) {
        this.origin = origin;
    }

    /*
     * Adds a new coordinate to the circular buffer of coordinates.
     *
     * @param x new coordinate x to be added
     * @param y new coordinate y to be added
     * @param z new coordinate z to be added
     */
    @Override
    public void addCoordinate(double x, double y, double z){
        // After this step x and y hold the transformed values. Bounds, averages and stored
        // coordinates are all in transformed units. y is passed first and x second, so the
        // argument order must be kept.
        if (this.trans == CoordTransformation.GEOG_UTM){
            // Take care: If angle is west of Greenwich (like USA) then longitude is -ve
            Coordinate coord = Geodetic.geogToUTM(y, x);
            x = coord.x;
            y = coord.y;
        }

        // The first coordinate since construction or clear() seeds all six bounds. Otherwise they
        // would stay at the 0.0 reset value, and 0 would wrongly sit inside the range.
        if (this.numCoordinates == 0){
            this.minX = x;
            this.maxX = x;
            this.minY = y;
            this.maxY = y;
            this.minZ = z;
            this.maxZ = z;
        } else {
            if (x < this.minX) {
                this.minX = x;
            }
            if (x > this.maxX) {
                this.maxX = x;
            }
            if (y < this.minY) {
                this.minY = y;
            }
            if (y > this.maxY) {
                this.maxY = y;
            }
            if (z < this.minZ) {
                this.minZ = z;
            }
            if (z > this.maxZ) {
                this.maxZ = z;
            }
        }

        this.coordinates[this.insertIndex] = new Coordinate(x, y, z);
        this.insertIndex++;
        if (this.insertIndex == this.maxNumCoordinates){
            // Insertion point has come to the end of the array, so wrap back to the start
            this.insertIndex = 0;
        }
        // Once full, the count stays at the capacity while insertIndex keeps wrapping. The oldest
        // entry is then the one at insertIndex.
        if (this.numCoordinates < this.maxNumCoordinates){
            this.numCoordinates++;
        }
    }

    /*
     * Returns the number of coordinates currently stored in the circular
     * Coordinates buffer.
     */
    @Override
    public int getNumCoordinates() {
        return this.numCoordinates;
    }

    // Returns a physical index into the array for a logical index, where logical index zero
    // is the oldest coordinate stored.
    // Physical index and logical index are the same until the array is full.
    // When full, insertIndex is pointing at the oldest value, which will be overwritten next,
    // so physical index == insertIndex + logical index, wrapped round to the array length.
    private int getPhysicalIndex(int index){
        int physicalIndex;
        // Example with capacity 5 and insertIndex 2: logical 0 maps to physical 2, and logical 4
        // maps to 6 - 5 = 1. index must not be negative, because a negative value is returned
        // unchanged.
        if (index < this.numCoordinates && this.numCoordinates == this.maxNumCoordinates
                && this.insertIndex > 0) {
            physicalIndex = this.insertIndex + index;
            if (physicalIndex >= this.maxNumCoordinates) {
                physicalIndex = physicalIndex - this.maxNumCoordinates;
            }
        } else {
            // ie when array is not yet in its ring buffer mode, or the oldest entry is at the start
            physicalIndex = index;
        }
        return physicalIndex;
    }

    // One access function for each of the coordinate x, y and z values in the
    // circular buffer.
    @Override
    public double getX(int index) {
        // Indexes at or past the count give 0.0 rather than an exception.
        return index < this.numCoordinates ? this.coordinates[this.getPhysicalIndex(index)].x : 0.0;
    }
    @Override
    public double getY(int index) {
        return index < this.numCoordinates ? this.coordinates[this.getPhysicalIndex(index)].y : 0.0;
    }
    @Override
    public double getZ(int index) {
        return index < this.numCoordinates ? this.coordinates[this.getPhysicalIndex(index)].z : 0.0;
    }

    // One access function for each of the following axis calculations
    // Note that the function values only have meaning if the array has
    // enough coordinates stored in it
    @Override
    public double getMinimumX(){
        return this.minX;
    }
    @Override
    public double getMaximumX(){
        return this.maxX;
    }
    @Override
    public double getMinimumY(){
        return this.minY;
    }
    @Override
    public double getMaximumY(){
        return this.maxY;
    }
    @Override
    public double getMinimumZ(){
        return this.minZ;
    }
    @Override
    public double getMaximumZ(){
        return this.maxZ;
    }

    // Following three are set by calculateAverageCoordinate().
    // Note that the function values have no meaning if the array does not have
    // enough coordinates stored in it
    @Override
    public double getAverageX(){
        return this.average.x;
    }
    @Override
    public double getAverageY(){
        return this.average.y;
    }
    @Override
    public double getAverageZ(){
        return this.average.z;
    }

    @Override
    public void clear(){
        // Old Coordinate objects stay in the array but are hidden by the zero count. origin and
        // trans are kept.
        this.numCoordinates = 0;
        this.insertIndex = 0;

        this.minX = 0.0;
        this.maxX = 0.0;
        this.minY = 0.0;
        this.maxY = 0.0;
        this.minZ = 0.0;
        this.maxZ = 0.0;

        this.average.x = 0.0;
        this.average.y = 0.0;
        this.average.z = 0.0;
    }

    private void calculateCroppedAverageCoordinate(int percentXYToKeep){
        // percentToKeep is between 1 and 100
        // calculates a cropped average and modifies the average achieved by simply averaging
        // the cached coordinates.

        double halfPercent = percentXYToKeep / 200.0; // To calculate the permitted
        // deviation of x and y about the uncropped, simple calculated average
        // Calculate permitted deviation in x and y magnitudes
        double permittedDevX = (this.maxX - this.minX) * halfPercent;
        double permittedDevY = (this.maxY - this.minY) * halfPercent;
        // From permitted deviations work out the maximum and minimum, x and y values that
        // we'll count in a cropped mean to be returned as the modified average.
        double maxYToAverage = this.average.y + permittedDevY;
        double minYToAverage = this.average.y - permittedDevY;
        double maxXToAverage = this.average.x + permittedDevX;
        double minXToAverage = this.average.x - permittedDevX;
        double totalX = 0.0;
        double totalY = 0.0;
        double totalZ = 0.0;
        int numCroppedCoords = 0;
        int i;
        if (this.numCoordinates > 0) {
            for (i = 0; i < this.numCoordinates; i++) {
                // Physical order is enough here. When the buffer is full every slot is in use, so
                // the same set of points is summed. The bounds are strict, so a zero range (all x
                // equal) admits no point.
                if (this.coordinates[i].x > minXToAverage
                        && this.coordinates[i].x < maxXToAverage
                        && this.coordinates[i].y > minYToAverage
                        && this.coordinates[i].y < maxYToAverage
                ) {
                    // It's an inner coordinate we'll average
                    totalX += this.coordinates[i].x - this.minX;
                    totalY += this.coordinates[i].y - this.minY;
                    totalZ += this.coordinates[i].z - this.minZ;
                    numCroppedCoords++;
                }
            }
            // If no point falls inside the window, the plain mean from calculateAverageCoordinate
            // stays as the result.
            if (numCroppedCoords > 0) {
                // Otherwise the uncropped average is kept
                this.average.x = totalX / numCroppedCoords + this.minX;
                this.average.y = totalY / numCroppedCoords + this.minY;
                this.average.z = totalZ / numCroppedCoords + this.minZ;
            }
        }
    }
    @Override
    public void calculateAverageCoordinate(boolean getCroppedMean, int percentXYToKeep){
        // Subtract the mins of each axis to make the average
        // of each axis magnitude, with respect to a relative local origin.
        // Once the total is calculated, add the local origin back on
        this.average.x = 0.0;
        this.average.y = 0.0;
        this.average.z = 0.0;
        if (this.numCoordinates > 0) {
            int i;
            for (i = 0; i < this.numCoordinates; i++) {
                // Summing offsets from the minimum keeps the terms small. For example, northings
                // near 5,000,000 become offsets of a few metres, which loses less precision than
                // summing raw values.
                this.average.x += this.coordinates[i].x - this.minX;
                this.average.y += this.coordinates[i].y - this.minY;
                this.average.z += this.coordinates[i].z - this.minZ;
            }
            this.average.x = this.average.x / this.numCoordinates +
                this.minX;
            this.average.y = this.average.y / this.numCoordinates +
                this.minY;
            this.average.z = this.average.z / this.numCoordinates +
                    this.minZ;
        }

        // A percentage outside 1 to 100 leaves the plain mean in place without cropping.
        if (getCroppedMean){
           if (percentXYToKeep > 0 && percentXYToKeep <= 100){
                this.calculateCroppedAverageCoordinate(percentXYToKeep);
            }
        }
    }

    // Sample standard deviation of each axis, using divisor n - 1.
    // Get Standard Deviation of x
    @Override
    public double calculateStandardDeviationX() {
        double total = 0.0;
        // Uses whatever average was last calculated, so call calculateAverageCoordinate first.
        // With one coordinate the divisor is 0, so the result is NaN. The Y and Z versions below
        // behave the same way.
        for (int i = 0; i<this.numCoordinates; i++) {
            total += (this.coordinates[i].x - this.average.x) *
                    (this.coordinates[i].x - this.average.x);
        }
        return Math.sqrt(total / (this.numCoordinates - 1));
    }
    // Get Standard Deviation of y
    @Override
    public double calculateStandardDeviationY() {
        double total = 0.0;
        for (int i = 0; i<this.numCoordinates; i++) {
            total += (this.coordinates[i].y - this.average.y) *
                    (this.coordinates[i].y - this.average.y);
        }
        return Math.sqrt(total / (this.numCoordinates - 1));
    }
    // Get Standard Deviation of z
    @Override
    public double calculateStandardDeviationZ() {
        double total = 0.0;
        for (int i = 0; i<this.numCoordinates; i++) {
            total += (this.coordinates[i].z - this.average.z) *
                    (this.coordinates[i].z - this.average.z);
        }
        return Math.sqrt(total / (this.numCoordinates - 1));
    }

    // Returns true when the stored coordinates are geographical (latitude and longitude)
    // rather than easting and northing.
    @Override
    public boolean geographicals(){
        // Always false, even with GEOG_UTM, because incoming latitude and longitude are converted
        // to easting and northing before storage.
        return false;
    }
}
