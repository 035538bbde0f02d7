/*
 * Puts the application's icon in the desktop system tray and keeps its picture, tooltip and popup
 * menu in line with backend status reports. It also turns menu clicks into sync start, sync stop
 * or application shutdown. One instance is made through init and reached via getInstance. Status
 * reports pick an icon: an error beats pending changes, which beat a running sync. A running sync
 * starts a 100 ms timer that steps through numbered animation frames, and any other icon cancels
 * that timer. When the tray is unsupported or the default icon cannot be read, jxTrayIcon stays
 * null and icon, tooltip and balloon updates are skipped.
 */
package com.alrorex.tpq.sync.gui.systemTray;

import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.base.observable.JavaFXTimerTask;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstanceStatusListener;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EBackendStatus;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.TpqSyncGui;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon.MessageType;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class TPQSyncSystemTray implements ISystemTrayIconMouseReleasedListener, ActionListener, ISyncBackendInstanceStatusListener {

    /**
     * Action commands set on menu items and compared in actionPerformed to decide what a click
     * does.
     */
    private static final String START_SYNC_EVENT = "sync";

    private static final String CLOSE_APP_EVENT = "closeApp";

    private static final String STOP_SYNC_EVENT = "stopsync";

    /**
     * Resolved once at class load; any missing image is null here, because GuiResources returns
     * null for absent resources.
     */
    public static final URL MENUE_ICON_CLOSE = GuiResources.getUrl("trayimages/trayicon-close.png");

    public static final URL MENUE_ICON_PLAY = GuiResources.getUrl("images/icon-play.png");

    public static final URL MENUE_ICON_STOP = GuiResources.getUrl("images/icon-stop.png");

    /**
     * Icons for the default, changes and error states, applied through setTrayImage by the
     * matching setTrayIcon methods.
     */
    public static URL APP_ICON_DEFAULT = GuiResources.getUrl("trayimages/trayicon-default.png");

    public static URL APP_ICON_CHANGES = GuiResources.getUrl("trayimages/trayicon-changes.png");

    public static URL APP_ICON_ERROR = GuiResources.getUrl("trayimages/trayicon-error.png");

    /**
     * Set only by init, so getInstance returns null before init has run.
     */
    private static TPQSyncSystemTray INSTANCE;

    /**
     * Null when the platform has no system tray; the constructor then builds nothing.
     */
    protected SystemTray tray = (SystemTray.isSupported()) ? SystemTray.getSystemTray() : null;

    protected JXTrayIcon jxTrayIcon;

    /**
     * URL of the image shown last; setTrayImage ignores a request for this same URL.
     */
    private URL currentIcon;

    /**
     * Created lazily; once an image has been read successfully, it is not read from its URL again.
     */
    private Map<URL, BufferedImage> imageZuUrl;

    private Timer iconAnimationTimer;

    private TimerTask iconAnimationTimerTask;

    /**
     * Animation frame number, raised by the timer task before it builds the frame name, so the
     * first tick shows frame 1.
     */
    private int iconAnimationIconIndex;

    /**
     * Cache from animation frame name to its resolved URL, filled by the timer task.
     */
    Map<String, URL> urlZuLocation;
    
    /**
     * Throws on a second call so that a second tray icon is not created; synchronized so
     * concurrent first calls cannot both pass the null check.
     */
    public static synchronized void init(){
        if (INSTANCE != null) {
            throw new RuntimeException("Already initialized!");
        }
        INSTANCE = new TPQSyncSystemTray();
    }

    public static TPQSyncSystemTray getInstance() {
        return INSTANCE;
    }

    /**
     * Builds and registers the tray icon; each failure is printed and leaves the object partly
     * built instead of throwing.
     */
    private TPQSyncSystemTray() {
        System.err.println("tray created: " + tray);
        if (tray == null) {
            return;	        
        }
        try {
            jxTrayIcon = new JXTrayIcon(ImageIO.read(APP_ICON_DEFAULT));
            System.err.println("Trayicon created");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Registers this object as listener on the icon; handleMouseReleased then opens the main
        // window.
        jxTrayIcon.addSystemTrayIconSelectedListener(this);
        jxTrayIcon.setToolTip(SyncConstants.productName);
        jxTrayIcon.setJPopupMenu(getPopupMenu(null));
        try {
            tray.add(jxTrayIcon);
        } catch (AWTException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Menu item that remembers the backend it controls, so actionPerformed can reach that backend
     * through the event source; the close item holds null.
     */
    class JMenuItem extends javax.swing.JMenuItem{

        private ISyncBackendInstance backend;
        private static final long serialVersionUID = 4378655272251458906L;
        public JMenuItem(String label, ImageIcon icon,ISyncBackendInstance syncInstance){
            super(label,icon);
            backend = syncInstance;
        }
        public ISyncBackendInstance getBackend() {
            return backend;
        }
        
    };
    
    /**
     * Builds a fresh menu with one start or stop item per backend, then a separator, then the
     * close item.
     */
    protected JPopupMenu getPopupMenu(ISyncBackendInstance backend) {

    	// oject on which are menue is created
        JPopupMenu popup = new JPopupMenu();
        
        for (ISyncBackendInstance syncBackend : SyncBackendInstanceManager.getInstance().getInstances()) {
        	// Key, action command and icon all follow the running flag, so a syncing backend gets
        	// a stop item and an idle one gets a start item.
        	final String messageKey  = syncBackend.isSynchronisationRunning() ? "tpq.sync.systray.menue.datenraum.sync.stop" : "tpq.sync.systray.menue.datenraum.sync.starten";  
            String label = TranslationService.getInstance().translate(messageKey, syncBackend.getConfig().getDatenraumName()); 
        	final String actionCommand = syncBackend.isSynchronisationRunning() ? STOP_SYNC_EVENT : START_SYNC_EVENT;
        	ImageIcon icon = new ImageIcon(syncBackend.isSynchronisationRunning() ? MENUE_ICON_STOP : MENUE_ICON_PLAY);
            popup.add(createPopupmenuNode(label, actionCommand, icon, syncBackend));
        }
        
        // Only added when backend items exist, so with no backends the menu holds just the close
        // item.
        if (popup.getSubElements().length > 0){
            JPopupMenu.Separator sep = new JPopupMenu.Separator();
            popup.add(sep);
        }
        
        popup.add(createPopupmenuNode(" Beenden", CLOSE_APP_EVENT, new ImageIcon(MENUE_ICON_CLOSE), null));
        
        return popup;
    }

    /**
     * Every item reports clicks to this object, which dispatches on the action command.
     */
    private JMenuItem createPopupmenuNode(String labelText, String actionCommand, ImageIcon icon, ISyncBackendInstance syncInstance){
            JMenuItem mi = new JMenuItem(labelText, icon,syncInstance);
            mi.setActionCommand(actionCommand);
            mi.addActionListener(this);
        return mi;
    }

    /**
     * Replaces the icon image by URL; it does nothing without an icon, for a null URL or for the
     * URL already shown, and returns unchanged when an image cannot be read.
     */
    private void setTrayImage(URL imageLocation) {
        if (jxTrayIcon == null || imageLocation == null || (currentIcon != null && currentIcon.equals(imageLocation))) {
            return;
        }
        try {
            if (imageZuUrl == null) {
                imageZuUrl = new HashMap<URL, BufferedImage>();
            }
            BufferedImage image = null;
            if (imageZuUrl.containsKey(imageLocation)) {
                image = imageZuUrl.get(imageLocation);
            } else {
                // ImageIO.read returns null when no registered reader handles the data; that case
                // is not cached, so it is tried again on the next call.
                image = ImageIO.read(imageLocation);
                if (image == null) {
                    return;
                }
                imageZuUrl.put(imageLocation, image);
            }
            jxTrayIcon.setImage(image);
            // Recorded only after the image is set, so a failed load does not block a later retry
            // of the same URL.
            currentIcon = imageLocation;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Starts the sync animation unless it already runs; a non-null timer marks it as running, and
     * the other icon setters clear it.
     */
    public void setTrayIconSync() {
        if (iconAnimationTimer != null) {
            return;
        }
        iconAnimationTimer = new Timer();
        if (urlZuLocation == null) {
            urlZuLocation = new HashMap<String, URL>();
        }
        iconAnimationTimerTask = new JavaFXTimerTask() {
            @Override
            public void runLater() {
                iconAnimationIconIndex = iconAnimationIconIndex + 1;
                URL url = null;
                String iconLocation = "trayimages/animate/trayicon-" + iconAnimationIconIndex + ".png";
                if (urlZuLocation.containsKey(iconLocation)) {
                    url = urlZuLocation.get(iconLocation);
                } else {
                    url = GuiResources.getUrl(iconLocation);
                    // A missing frame ends this tick without showing anything and without reaching
                    // the reset below.
                    if (url == null) {
                        return;
                    }
                    urlZuLocation.put(iconLocation, url);
                }
                setTrayImage(url);
                // After frame 50 the index goes back to 1 and the next tick raises it to 2, so
                // later cycles show frames 2 to 50.
                if (iconAnimationIconIndex >= 50) {
                    iconAnimationIconIndex = 1;
                }
            }
        };
        // Runs first right away and then every 100 ms, so a full cycle of 50 frames takes about
        // five seconds.
        iconAnimationTimer.schedule(iconAnimationTimerTask, new Date(System.currentTimeMillis()), 100);
    }

    /**
     * Each fixed icon stops the animation first; otherwise the next timer tick would replace the
     * icon again.
     */
    public void setTrayIconError() {
        cancelIconAnimationTimer();
        setTrayImage(APP_ICON_ERROR);
    }

    public void setTrayIconDefault() {
        cancelIconAnimationTimer();
        setTrayImage(APP_ICON_DEFAULT);
    }

    public void setTrayIconChanges() {
        cancelIconAnimationTimer();
        setTrayImage(APP_ICON_CHANGES);
    }

    /**
     * Cancels both the timer and its task and clears the fields, which lets setTrayIconSync start
     * a new timer later.
     */
    private void cancelIconAnimationTimer() {
        if (iconAnimationTimer != null) {
            iconAnimationTimer.cancel();
        }
        iconAnimationTimer = null;
        if (iconAnimationTimerTask != null) {
            iconAnimationTimerTask.cancel();
        }
        iconAnimationTimerTask = null;
    }

    /**
     * No balloon is shown when StringHelper.isEmpty reports the text as empty.
     */
    private void setTrayBallonMessage(String tooltipBallonMessage, MessageType messageTyp) {
        if (!StringHelper.isEmpty(tooltipBallonMessage)) {
            showTrayBalloon(tooltipBallonMessage, messageTyp);
        }
    }

    private void showTrayBalloon(String text, MessageType messageType) {
        if (jxTrayIcon != null) {
            jxTrayIcon.displayMessage(SyncConstants.productName, text, messageType);
        }
    }

    /**
     * Chooses one icon for all backends together. An error status stops the scan and wins;
     * otherwise pending changes beat a running sync, and any other case shows the default icon.
     * For example, statuses SYNCHRONISATION_GESTARTET and ANDERUNG_LOKALESFILESYSTEM give the
     * changes icon, not the animation.
     */
    @Override
    public void displaySyncBackendInstanceStatusText(Map<String, EBackendStatus> statusMap, String statusText) {

    	boolean foundErrorStatus = false;
    	boolean foundChangesStatus = false;
    	boolean foundSyncStatus = false;
    	for (EBackendStatus status : statusMap.values()){
    		if (status.equals(EBackendStatus.ANMELDEDATEN_FEHLERHAFT) || status.equals(EBackendStatus.SYNCHRONISATION_ABGEBROCHEN_SYSTEM)) {
    			foundErrorStatus = true;
    			// The error icon is set here inside the loop; the flag keeps the block below from
    			// replacing it.
    			setTrayIconError();
    			break;
    		}
    		if (status.equals(EBackendStatus.ANDERUNG_LOKALESFILESYSTEM) || status.equals(EBackendStatus.SYNCHRONISATION_ERFORDERLICH)) {
    			foundChangesStatus = true;
    		}
    		if (status.equals(EBackendStatus.SYNCHRONISATION_GESTARTET)) {
    			foundSyncStatus = true;
    		}
    	}
    	
    	if (!foundErrorStatus) {
    		if (foundChangesStatus) {
    			setTrayIconChanges();
    		} else if (foundSyncStatus) {
    		    setTrayIconSync();	
    		} else {
    			setTrayIconDefault();
    		}
    	}

        // The menu is rebuilt on each report so that each item's start or stop choice matches the
        // latest running state.
        if (jxTrayIcon != null) {
            jxTrayIcon.setToolTip(statusText);            
            jxTrayIcon.setJPopupMenu(getPopupMenu(null));
        }
    }

    @Override
    public void displaySyncBackendInstanceStatusMessage(final String statusMessage, final MessageType messageType) {
    	// The balloon is shown later on the Swing event thread, not on the caller's thread.
    	SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
		        setTrayBallonMessage(statusMessage, messageType);				
			}
		});
    }

    @Override
    public void handleMouseReleased() {
        TpqSyncGui.showWindow();
    }

    /**
     * All three commands are checked in turn. The start and stop branches also check the backend's
     * running state again, so an outdated menu item does not start a sync that is already running
     * or stop one that is idle.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The close item carries no backend; only the start and stop branches call getBackend.
        if (e.getActionCommand().equals(CLOSE_APP_EVENT)) {
            TpqSyncGui.shutdown();
        }
        if (e.getActionCommand().equals(START_SYNC_EVENT) && e.getSource() instanceof JMenuItem && !((JMenuItem)e.getSource()).getBackend().isSynchronisationRunning()) {
            ((JMenuItem)e.getSource()).getBackend().startSynchronisation();
        }
        if (e.getActionCommand().equals(STOP_SYNC_EVENT) && e.getSource() instanceof JMenuItem && ((JMenuItem)e.getSource()).getBackend().isSynchronisationRunning()) {
            ((JMenuItem)e.getSource()).getBackend().stopSynchronisation(true);
        }
    }

}
