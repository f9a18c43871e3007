package app.map.info;

/**
 * Implemented by the activity hosting the map info fragments.
 */
public interface MapHost {
}
