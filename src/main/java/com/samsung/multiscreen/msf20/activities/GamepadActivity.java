/*
 * Shows a full-screen on-screen gamepad and forwards its touches to a TV through a gamepad
 * connection helper taken from the application object. onCreate connects that helper only if it is
 * not already connected: it resolves a service from the "IP" intent extra and passes the result to
 * connectCallback, which only logs. onResume wires the buttons and both joysticks. Each gamepad
 * button sends a value when pressed and a reset value when released, and the joysticks scale their
 * readings to the signed 16-bit range before sending. Every exit sets a RemoteFragment result
 * code, but only the back key disconnects the helper.
 */
package com.samsung.multiscreen.msf20.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Error;
import com.samsung.multiscreen.GamepadControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.multiscreen.gamepad.GamepadControlConnectionHelper;
import com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick.JoystickMovedListener;
import com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick.JoystickView;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView600;

public class GamepadActivity extends BaseActivity {

    /**
     * Resolves to this activity's fully qualified class name: the anonymous Object subclass is
     * declared inside GamepadActivity, so its enclosing class is GamepadActivity.
     */
    private final static String TAG = new Object() {
    }.getClass().getEnclosingClass().getName();

    /**
     * Static, so every instance shares it, and each onCreate overwrites it with the application's
     * helper. Every touch listener, both joystick listeners and onBackPressed read it, so onCreate
     * must assign it before any of them runs.
     */
    private static GamepadControlConnectionHelper mGamepadControlHelper;

    private SmartViewApplication app;
    /**
     * Receives the outcome of the connect call made after service lookup in onCreate. It only
     * logs, so a failed connect leaves the activity open and the helper unchanged. A null error is
     * logged as remote control not being supported, and the "Access denied" and "Timeout" messages
     * get their own log lines.
     */
    private Result<Client> connectCallback = new Result<Client>() {
        @Override
        public void onSuccess(Client client) {
            Log.d(TAG, "launch Success: " + client.toString());
        }

        @Override
        public void onError(Error error) {
            if (error == null) {
                Log.d(TAG, "launch Error: Remote control is not supported");
            } else if (error.getMessage().equals("Access denied")) {
                Log.d(TAG, "launch Error: Access denied");
            } else if (error.getMessage().equals("Timeout")) {
                Log.d(TAG, "launch Error: Timeout");
            } else {
                Log.d(TAG, "launch Error: " + error.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gamepad);

        app = SmartViewApplication.getInstance();

        // Takes the helper from the application rather than building one, so a connection opened
        // earlier is reused here.
        mGamepadControlHelper = app.getRemoteControlHelper();

        // Skips service lookup and connect when the helper already reports a connection. For
        // example, reopening the gamepad after leaving through the remote or close button keeps
        // the old connection.
        if (!mGamepadControlHelper.isConnected()) {
            // The "IP" extra is parsed as a URI and looked up with a timeout of 30000. The connect
            // call happens only inside the success callback.
            Service.getByURI(Uri.parse(getIntent().getStringExtra("IP")), 30000,
                    new Result<Service>() {
                        @Override
                        public void onSuccess(Service service) {
                            mGamepadControlHelper.connect(service, connectCallback);
                        }

                        @Override
                        public void onError(Error error) {
                            // A lookup failure is only logged and nothing retries. The key
                            // listeners are still attached in onResume and keep calling the
                            // helper.
                            Log.e(TAG,"Error: "+error.getCode()+" "+error.getMessage());
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the listeners are set again each time. Each set call replaces
        // the view's previous listener rather than adding another.
        initGamepadKeys();
        initializeJoyStick();
    }

    /**
     * Attaches a touch listener to each on-screen control. The gamepad controls send a pressed
     * value on ACTION_DOWN and a resting value on ACTION_UP. All listeners return false, so the
     * touch is not consumed and the views still handle it themselves.
     */
    private void initGamepadKeys() {
        //direction keys
        ((ImageButton) findViewById(R.id.btnUP)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // D-pad up drives the ABS_HAT0Y axis to -1, and release sends 0 to recenter it.
                // Other actions, such as ACTION_MOVE, send nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.ABS_HAT0Y,
                            GamepadControl.keyEventTypes.gamepad_abs, -1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.ABS_HAT0Y,
                            GamepadControl.keyEventTypes.gamepad_abs, 0);
                }
                return false;
            }
        });
        ((ImageButton) findViewById(R.id.btnDOWN)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down is the positive end of the same ABS_HAT0Y axis: 1 when pressed, 0 when
                // released.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.ABS_HAT0Y,
                            GamepadControl.keyEventTypes.gamepad_abs, 1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.ABS_HAT0Y,
                            GamepadControl.keyEventTypes.gamepad_abs, 0);
                }
                return false;
            }
        });
        ((ImageButton) findViewById(R.id.btnRIGHT)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Right and left share ABS_HAT0X, with right at 1, left at -1 and 0 on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.ABS_HAT0X,
                            GamepadControl.keyEventTypes.gamepad_abs, 1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.ABS_HAT0X,
                            GamepadControl.keyEventTypes.gamepad_abs, 0);
                }
                return false;
            }
        });
        ((ImageButton) findViewById(R.id.btnLEFT)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.ABS_HAT0X,
                            GamepadControl.keyEventTypes.gamepad_abs, -1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.ABS_HAT0X,
                            GamepadControl.keyEventTypes.gamepad_abs, 0);
                }
                return false;
            }
        });

        //A B X Y keys
        ((ImageButton) findViewById(R.id.btnA)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Face buttons go out as gamepad_key events with 1 for pressed and 0 for released,
                // unlike the D-pad, which sends axis values.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_A,
                            GamepadControl.keyEventTypes.gamepad_key, 1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_A,
                            GamepadControl.keyEventTypes.gamepad_key, 0);
                }
                return false;
            }
        });
        ((ImageButton) findViewById(R.id.btnB)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_B,
                            GamepadControl.keyEventTypes.gamepad_key, 1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_B,
                            GamepadControl.keyEventTypes.gamepad_key, 0);
                }
                return false;
            }
        });
        ((ImageButton) findViewById(R.id.btnX)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_X,
                            GamepadControl.keyEventTypes.gamepad_key, 1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_X,
                            GamepadControl.keyEventTypes.gamepad_key, 0);
                }
                return false;
            }
        });
        ((ImageButton) findViewById(R.id.btnY)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_Y,
                            GamepadControl.keyEventTypes.gamepad_key, 1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_Y,
                            GamepadControl.keyEventTypes.gamepad_key, 0);
                }
                return false;
            }
        });

        //Triggers keys
        ((TextView600) findViewById(R.id.btnL1)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The shoulder and trigger controls go out as gamepad_abs events with 255 when
                // pressed and 0 when released. The trigger is driven straight to its full value,
                // not to an analog position.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_L1,
                            GamepadControl.keyEventTypes.gamepad_abs, 255);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_L1,
                            GamepadControl.keyEventTypes.gamepad_abs, 0);
                }
                return false;
            }
        });
        ((TextView600) findViewById(R.id.btnL2)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_LT,
                            GamepadControl.keyEventTypes.gamepad_abs, 255);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_LT,
                            GamepadControl.keyEventTypes.gamepad_abs, 0);
                }
                return false;
            }
        });
        ((TextView600) findViewById(R.id.btnR1)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_R1,
                            GamepadControl.keyEventTypes.gamepad_abs, 255);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_R1,
                            GamepadControl.keyEventTypes.gamepad_abs, 0);
                }
                return false;
            }
        });
        ((TextView600) findViewById(R.id.btnR2)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_RT,
                            GamepadControl.keyEventTypes.gamepad_abs, 255);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_RT,
                            GamepadControl.keyEventTypes.gamepad_abs, 0);
                }
                return false;
            }
        });

        //Start and Select keys
        ((TextView600) findViewById(R.id.btnStart)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Start and Select follow the face-button pattern: gamepad_key with 1, then 0.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_START,
                            GamepadControl.keyEventTypes.gamepad_key, 1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_START,
                            GamepadControl.keyEventTypes.gamepad_key, 0);
                }
                return false;
            }
        });
        ((TextView600) findViewById(R.id.btnSelect)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_SELECT,
                            GamepadControl.keyEventTypes.gamepad_key, 1);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    mGamepadControlHelper.sendGamepadKey(GamepadControl.keyValue.BTN_SELECT,
                            GamepadControl.keyEventTypes.gamepad_key, 0);
                }
                return false;
            }
        });

        //(Home) Smart Hub key
        ((ImageButton) findViewById(R.id.btnSmartHub)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Smart Hub goes through the connected device's remote provider as a single click,
                // not through the gamepad channel. Nothing is sent unless a device is connected
                // and reports a RemoteProvider.
                if (deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
                    deviceManager.getConnectedDevice().getProvider(RemoteProvider.class).sendRemoteCommand(
                            RemoteControlEventHelper.createSendRemoteKeyEvent(R.id.rc_smart_hub, KeyOperation.CLICK, false));
                }
                return false;
            }
        });

        //close Gamepad
        ((ImageButton) findViewById(R.id.btnClose))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves through closeRemote, which sets a different result code from the
                        // back and remote buttons.
                        closeRemote();
                    }
                });

        ((ImageButton) findViewById(R.id.btnRemote))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns RESULT_CODE_CLOSE_GAMEPAD, the same code as back, but unlike back it leaves the
                        // gamepad connection open.
                        setResult(RemoteFragment.RESULT_CODE_CLOSE_GAMEPAD);
                        // Ends the activity without touching the helper, so the gamepad connection
                        // stays open for the caller.
                        finish();
                    }
                });
    }

    /**
     * Registers listeners on the left and right JoystickViews that scale each axis from the view's
     * range to the signed 16-bit range and send both axes of one stick together in a single move
     * call.
     */
    private void initializeJoyStick() {
        JoystickMovedListener leftJoystickMoveListener;

        leftJoystickMoveListener = new JoystickMovedListener() {
            @Override
            public void OnMoved(int pan, int tilt, int maxAxisValue) {
                // Positive readings scale by 32767 and zero or negative readings by 32768, so the
                // ends map to 32767 and -32768. With maxAxisValue 100, pan 50 gives 50*32767/100 =
                // 16383 after integer division, and pan -100 gives -32768. If maxAxisValue is 0 or
                // less, the raw value is sent unscaled. The int product stays in range while the
                // reading's magnitude is below 65536.
                if (pan > 0 && maxAxisValue>0) {
                    pan= pan*32767/maxAxisValue;
                } else if (maxAxisValue>0){
                    pan= pan*32768/maxAxisValue;
                }
                // Tilt is scaled with the same rule as pan.
                if (tilt > 0 && maxAxisValue>0) {
                    tilt= tilt*32767/maxAxisValue;
                } else if (maxAxisValue>0){
                    tilt= tilt*32768/maxAxisValue;
                }

                Log.d(TAG, "GamePad LeftJoystickMoveListener: "+ "OnMoved Left "+" X : "+pan+" Y : "+tilt);
                // Both scaled axes are sent together as one gamepad_left move.
                mGamepadControlHelper.sendGamepadMove(GamepadControl.keyEventTypes.gamepad_left, pan, tilt);
            }

            // Release does nothing here, so this listener sends no recentering message.
            @Override
            public void OnReleased() {
            }
        };

        ((JoystickView)findViewById(R.id.joystickLeft)).setOnJostickMovedListener(leftJoystickMoveListener);

        JoystickMovedListener rightJoystickMoveListener;
        rightJoystickMoveListener=new JoystickMovedListener() {
            @Override
            public void OnMoved(int pan, int tilt, int maxAxisValue) {
                // Logs the raw readings; the log below shows the same readings after scaling.
                Log.d(TAG, "GamePad RightJoystickMoveListener: "+ "OnMoved Right " + " X : "+pan+" Y : "+tilt);
                // Uses the same scaling rule as the left stick. With maxAxisValue 50, tilt 25
                // gives 25*32767/50 = 16383.
                if (pan > 0 && maxAxisValue>0) {
                    pan= pan*32767/maxAxisValue;
                } else if (maxAxisValue>0){
                    pan= pan*32768/maxAxisValue;
                }
                if (tilt > 0 && maxAxisValue>0) {
                    tilt= tilt*32767/maxAxisValue;
                } else if (maxAxisValue>0){
                    tilt= tilt*32768/maxAxisValue;
                }
                Log.d(TAG, "GamePad RightJoystickMoveListener: "+ "OnMoved Right " + " X : "+pan+" Y : "+tilt);
                // Sent as gamepad_right, which tells the right stick apart from the left stick's
                // gamepad_left.
                mGamepadControlHelper.sendGamepadMove(GamepadControl.keyEventTypes.gamepad_right, pan, tilt);
            }

            @Override
            public void OnReleased() {
            }
        };

        ((JoystickView)findViewById(R.id.joystickRight)).setOnJostickMovedListener(rightJoystickMoveListener);
    }

    private void closeRemote() {
        // RESULT_CODE_CLOSE_REMOTE marks closing from the close button; the gamepad connection is left open here.
        setResult(RemoteFragment.RESULT_CODE_CLOSE_REMOTE);
        // Finishing here leaves the helper connected. The back key is the only path in this
        // activity that disconnects.
        finish();
    }

    /**
     * Back closes the gamepad and also tears down its connection.
     */
    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed() finishes the activity, so the caller receives RESULT_CODE_CLOSE_GAMEPAD.
        setResult(RemoteFragment.RESULT_CODE_CLOSE_GAMEPAD);
        // Disconnects only when connected. A lookup that never succeeded leaves nothing to
        // disconnect.
        if (mGamepadControlHelper.isConnected()) {
            mGamepadControlHelper.disconnect();
        }
        // Called last so the result code and the disconnect are both done before the activity
        // finishes.
        super.onBackPressed();
    }


}
