/*
 * Keeps one shared listener that reads three motion sensors while the game is resumed and, on
 * every reading, sends the engine the newest value of each. OnCreate must run before onResume,
 * which registers whichever of the rotation vector, gyroscope and accelerometer the device has;
 * onPause unregisters them all. Each event updates only its own array, so the other values stay at
 * their last reading, or at the identity quaternion and zeros before any reading arrives.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens, while the game is resumed, to the rotation, rotation-rate and acceleration sensors and
 * passes the device orientation quaternion, rates and acceleration to the engine.
 */
public class FTTSensorManager implements SensorEventListener
{
    /**
     * The single instance; the static lifecycle calls do nothing until OnCreate sets it.
     */
    private static FTTSensorManager mThis = null;

    private SensorManager mSensorManager;
    private float[] mQuaternion = { 1.0f, 0.0f, 0.0f, 0.0f };
    private float[] mRates = new float[3];
    private float[] mAcceleration = new float[3];

    public static void OnCreate( Activity activity )
    {
        mThis = new FTTSensorManager();
        mThis.mSensorManager = (SensorManager) activity.getSystemService( Context.SENSOR_SERVICE );
    }

    public static void onResume()
    {
        if ( mThis != null && mThis.mSensorManager != null )
        {
            int[] types = { Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER };
            for ( int type : types )
            {
                Sensor sensor = mThis.mSensorManager.getDefaultSensor( type );
                // A sensor the device lacks is skipped, so its values keep their defaults.
                if ( sensor != null )
                {
                    mThis.mSensorManager.registerListener( mThis, sensor, SensorManager.SENSOR_DELAY_GAME );
                }
            }
        }
    }

    public static void onPause()
    {
        if ( mThis != null && mThis.mSensorManager != null )
        {
            mThis.mSensorManager.unregisterListener( mThis );
        }
    }

    public void onSensorChanged( SensorEvent event )
    {
        switch ( event.sensor.getType() )
        {
            case Sensor.TYPE_ROTATION_VECTOR:
                // Writes w, x, y, z into the four elements, replacing the previous orientation.
                SensorManager.getQuaternionFromVector( mQuaternion, event.values );
                break;
            case Sensor.TYPE_GYROSCOPE:
                System.arraycopy( event.values, 0, mRates, 0, 3 );
                break;
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy( event.values, 0, mAcceleration, 0, 3 );
                break;
        }

        // Sent after every event of any type, so one reading from any one sensor re-sends all the
        // others' last values too.
        FTTJNI.worldOriUpdated( mQuaternion[0], mQuaternion[1], mQuaternion[2], mQuaternion[3],
                                mRates[0], mRates[1], mRates[2],
                                mAcceleration[0], mAcceleration[1] );
    }

    public void onAccuracyChanged( Sensor sensor, int accuracy )
    {
    }
}
