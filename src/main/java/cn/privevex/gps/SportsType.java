package cn.privevex.gps;

/**
 * Kind of a motion record: recorded by the phone (Walk, Run, Ride) or synced from the wristband.
 */
public enum SportsType {
    Walk, Run, Ride, Wrist
}
