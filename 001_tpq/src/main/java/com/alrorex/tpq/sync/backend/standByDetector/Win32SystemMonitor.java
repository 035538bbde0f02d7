/*
 * Listens for Windows session and power events. A single instance creates a hidden window on its
 * own thread, registers it for session notifications and pumps its messages. callback turns
 * session-change and power-broadcast messages into calls on every registered listener. Listeners
 * therefore run on that message thread rather than on the thread that added them. The loop ends
 * when the window is destroyed, and the notification registration, window class and window are
 * then released.
 */
package com.alrorex.tpq.sync.backend.standByDetector;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.platform.win32.Wtsapi32;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Win32SystemMonitor implements WinUser.WindowProc {

    protected static Log LOG = LogFactory.getLog(Win32SystemMonitor.class);
    static final int WM_POWERBROADCAST = 0x0218;
    private ArrayList<IWin32SystemMonitorListener> LISTENERS;
    /**
     * Created when the class loads, so the first static addListener or removeListener call already
     * starts the message thread.
     */
    private static Win32SystemMonitor instance = new Win32SystemMonitor();

    static {
        instance.LISTENERS = new ArrayList<IWin32SystemMonitorListener>();
    }

    public static Win32SystemMonitor removeListener(IWin32SystemMonitorListener listener) {
        instance.LISTENERS.remove(listener);
        return instance;
    }

    public static Win32SystemMonitor addListener(IWin32SystemMonitorListener listener) {
        instance.LISTENERS.add(listener);
        return instance;
    }

    private Win32SystemMonitor() {
        LOG.info("init Win32SystemMonitor");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String windowClass = new String("AnotherWindowClass");
                final WinDef.HMODULE hInst = Kernel32.INSTANCE.GetModuleHandle("");
                WinUser.WNDCLASSEX wClass = new WinUser.WNDCLASSEX();
                wClass.hInstance = hInst;
                // Makes this instance's callback the window procedure for every window of this
                // class.
                wClass.lpfnWndProc = Win32SystemMonitor.this;
                wClass.lpszClassName = windowClass;
                User32.INSTANCE.RegisterClassEx(wClass);

                // extended style 0x0008 (WS_EX_TOPMOST)
                final WinDef.HWND hWnd = User32.INSTANCE.CreateWindowEx(User32.WS_EX_TOPMOST, windowClass,
                        "My hidden helper window, used only to catch the windows events", 0, 0, 0, 0, 0, null, null,
                        hInst, null);
                // Without this registration, WM_WTSSESSION_CHANGE messages are not delivered to
                // the window.
                Wtsapi32.INSTANCE.WTSRegisterSessionNotification(hWnd, Wtsapi32.NOTIFY_FOR_THIS_SESSION);
                WinUser.MSG msg = new WinUser.MSG();
                // GetMessage returns 0 on WM_QUIT, which callback posts after WM_DESTROY; the
                // cleanup below runs only after that.
                while ((User32.INSTANCE.GetMessage(msg, hWnd, 0, 0)) != 0) {
                    User32.INSTANCE.TranslateMessage(msg);
                    User32.INSTANCE.DispatchMessage(msg);
                }
                Wtsapi32.INSTANCE.WTSUnRegisterSessionNotification(hWnd);
                User32.INSTANCE.UnregisterClass(windowClass, hInst);
                User32.INSTANCE.DestroyWindow(hWnd);
            }
        }).start();
    }

    public WinDef.LRESULT callback(WinDef.HWND hwnd, int uMsg, WinDef.WPARAM wParam, WinDef.LPARAM lParam) {
        LOG.debug("HWND: " + hwnd + "\nuMsg: " + uMsg + "\nWPARAM: " + wParam + "\nLPARAM: " + lParam);
        // Returning 0 marks the three handled messages as processed; everything else goes to
        // DefWindowProc.
        switch (uMsg) {
            case User32.WM_DESTROY:
                User32.INSTANCE.PostQuitMessage(0);
                return new WinDef.LRESULT(0);
            // WM_WTSSESSION_CHANGE
            case 0x02B1:
                onSessionChange(wParam, lParam);
                return new WinDef.LRESULT(0);
            case WM_POWERBROADCAST:
                onPowerChange(wParam, lParam);
                return new WinDef.LRESULT(0);
            default:
                return User32.INSTANCE.DefWindowProc(hwnd, uMsg, wParam, lParam);
        }
    }

    protected void onSessionChange(WinDef.WPARAM wParam, WinDef.LPARAM lParam) {
        for (IWin32SystemMonitorListener listener : LISTENERS) {
            // wParam carries the session event code, passed on unchanged.
            listener.fireSessionChange(wParam.intValue());
        }
    }

    protected void onPowerChange(WinDef.WPARAM wParam, WinDef.LPARAM lParam) {
        for (IWin32SystemMonitorListener listener : LISTENERS) {
            // The code is decoded once per listener; an unlisted code makes PBT.valueByValue throw
            // inside the window callback.
            listener.firePowerBroadcast(PBT.valueByValue(wParam.intValue()));
        }
    }

    // test
    public static void main(String[] args) {
        // Registering the listener loads the class and starts the window thread, which inherits
        // non-daemon status from main and keeps the process running after main returns.
        Win32SystemMonitor.addListener(new IWin32SystemMonitorListener() {
            public void firePowerBroadcast(PBT value) {
                System.out
                        .println("Win32SystemMonitor.main(...).new IWin32SystemMonitorListener() {...}.firePowerBroadcast() "
                                + value);
            }

            public void fireSessionChange(int value) {
                System.out
                        .println("Win32SystemMonitor.main(...).new IWin32SystemMonitorListener() {...}.fireSessionChange() "
                                + value);
            }
        });
    }

    public void setRequired(int esFlags) {
        // Passes the flags straight to SetThreadExecutionState for the thread that calls this
        // method.
        Kernel32.INSTANCE.SetThreadExecutionState(esFlags);
    }
}
