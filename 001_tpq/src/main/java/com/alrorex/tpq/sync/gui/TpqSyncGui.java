/*
 * This is the JavaFX entry point: it prepares HTTPS trust, enforces a single running instance,
 * builds the main window and then wires the sync backend to the system tray. main installs a
 * socket factory from a cached CA manager before launch. start loads fonts, stops early when
 * another instance holds a lock, and otherwise runs initialize, which creates the window before
 * phase 2 uses it. The static mainPanel field is shared by the static helpers that show, hide,
 * refresh and query the window. showWindow and hideWindow do nothing until initializeWindow has
 * assigned that field, while the other helpers require it.
 */
package com.alrorex.tpq.sync.gui;

import com.dorbevel.tools.calendar.StopWatch;
import com.dorbevel.tools.collections.CollectionHelper;
import com.dorbevel.tools.javadeploy.MutexHelper;
import com.dorbevel.tools.ssl.SSLCustomCaCertificateManager;
import com.alrorex.tpq.sync.backend.core.ILoginCredentialsCallback;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.backend.standByDetector.TPQSyncStandByDetector;
import com.alrorex.tpq.sync.gui.controls.dialog.ChangeLoginDialog;
import com.alrorex.tpq.sync.gui.controls.dialog.DialogHelper;
import com.alrorex.tpq.sync.gui.resources.GuiResources;
import com.alrorex.tpq.sync.gui.systemTray.TPQSyncSystemTray;

import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TpqSyncGui
	extends Application {

	protected static Log LOG = LogFactory.getLog( TpqSyncGui.class );
	private static SSLCustomCaCertificateManager trustedCaManager;
	private static MainPanel mainPanel;

	public static void main( String[] args )
		throws GeneralSecurityException, IOException {
		SSLCustomCaCertificateManager manager = getTrustedCaManager();
		// The factory is installed before launch, so every later HttpsURLConnection uses sockets
		// built from the default and bundled CA certificates.
		HttpsURLConnection.setDefaultSSLSocketFactory( manager.getSslSocketFactory() );

		Toolkit.getDefaultToolkit();
		UIManager.getDefaults();
		launch( TpqSyncGui.class, args );
	}

	@Override
	public void start( Stage primaryStage ) {
		try {
			//loading custom fonts for using css
			Font.loadFont( GuiResources.getLocation( "fonts/titilliumtext22l001.ttf" ), 12 );
			Font.loadFont( GuiResources.getLocation( "fonts/titilliumtext22l002.ttf" ), 12 );
			Font.loadFont( GuiResources.getLocation( "fonts/titilliumtext22l003.ttf" ), 12 );
			Font.loadFont( GuiResources.getLocation( "fonts/titilliumtext22l004.ttf" ), 12 );
			Font.loadFont( GuiResources.getLocation( "fonts/titilliumtext22l005.ttf" ), 12 );
			Font.loadFont( GuiResources.getLocation( "fonts/titilliumtext22l006.ttf" ), 12 );
			// When another instance is detected, nothing else is initialized, and the OK button on
			// its dialog ends the process.
			if ( checkAlreadyRuning( primaryStage ) ) {
				return;
			}
			initialize();
		} catch ( Exception e ) {
			// Any failure during start is logged and shown together with the translated shutdown
			// notice; OK on that dialog exits the JVM.
			LOG.error( e.getMessage(), e );
			TranslationService.getInstance().showMessageDialog( null, new DialogHelper.IMessageHandler() {
				@Override
				public void onOk() {
					shutdown();
				}
			}, "tpq.sync.dialog.title.app.started",
				e.getMessage() + "\n" + TranslationService.getInstance().translate( "tpq.sync.shutdown" ) );
		}
	}

	@SuppressWarnings( "unchecked" )
	private static SSLCustomCaCertificateManager getTrustedCaManager()
		throws GeneralSecurityException, IOException {
		// The manager is built lazily once and cached in the static field for later calls.
		if ( trustedCaManager == null ) {
			Properties prop = new Properties();
			List< String > files = null;
			try ( InputStream in =
				TpqSyncGui.class.getClassLoader().getResourceAsStream( "certifications/certs.properties" ) ) {
				prop.load( in );
				// certs holds a comma-separated list of file names, and the entries are not
				// trimmed. For example, "a.pem, b.pem" yields "a.pem" and " b.pem".
				files = CollectionHelper.asList( prop.get( "certs" ).toString().split( "," ) );
			}
			SSLCustomCaCertificateManager manager = new SSLCustomCaCertificateManager();
			// The default Java keystore certificates are kept alongside the bundled ones.
			manager.setLoadDefaultJavaKestore( true );
			if ( files != null ) {
				for ( String file : files ) {
					try ( InputStream in = getResourceAsStream( "certifications/" + file ) ) {
						// Listed files that cannot be found are skipped without an error.
						if ( in != null ) {
							manager.loadCertificates( in );
						}
					}
				}
			}
			// The manager is cached only after every file has loaded. A build that throws leaves
			// the field null, so a later call starts over.
			trustedCaManager = manager;
		}
		return trustedCaManager;
	}

	private static InputStream getResourceAsStream( String resource ) {
		// The thread's context class loader is tried first. The fallback Class.getResourceAsStream
		// resolves a name without a leading slash relative to this class's package.
		InputStream in = getContextClassLoader().getResourceAsStream( resource );
		return in == null ? TpqSyncGui.class.getResourceAsStream( resource ) : in;
	}

	private static ClassLoader getContextClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	public static void showWindow() {
		if ( mainPanel == null ) {
			return;
		}
		// The window is shown if hidden, or brought to the front if already showing, always on the
		// FX thread.
		Platform.runLater( new Runnable() {

			@Override
			public void run() {
				if ( mainPanel.isShowing() ) {
					mainPanel.toFront();
				} else {
					mainPanel.show();
				}
			}
		} );
	}

	public static void hideWindow() {
		if ( mainPanel == null ) {
			return;
		}
		Platform.runLater( new Runnable() {

			@Override
			public void run() {
				mainPanel.hide();
			}
		} );
	}

	public static void shutdown() {
		// The JVM ends immediately with status 0; no JavaFX shutdown step runs first.
		System.exit( 0 );
	}

	protected void initialize() {
		// The window must exist before phase 2, which shows a view on mainPanel.
		initializeWindow();
		initializePhase2();
	}

	protected void initializePhase2() {
		try {
			TPQSyncStandByDetector.init();
		} catch ( LinkageError ex ) {
			LOG.error( "StandBy Detector konnte nicht initilisiert werden", ex );
		}
		StopWatch.start();
		LOG.info( "Init: InstanceManager START" );
		SyncBackendInstanceManager.init();
		LOG.info( "Init: InstanceManager ENDE" );

		StopWatch.start();
		LOG.info( "Init: Systray START" );
		TPQSyncSystemTray.init();
		LOG.info( "Init: Systray ENDE" );
		StopWatch.start();
		LOG.info( "Init: App START" );
		// This needs both the instance manager and the tray initialized above. Instance status
		// changes are then reported to the tray.
		SyncBackendInstanceManager.getInstance().setInstanceStatusListener( TPQSyncSystemTray.getInstance() );
		LOG.info( "Init: App ENDE" );
		LOG.info( "Set Tray Balloon START" );
		TPQSyncSystemTray.getInstance().displaySyncBackendInstanceStatusMessage(
			SyncConstants.productName + " wird gestartet.", TrayIcon.MessageType.INFO );
		LOG.info( "Set Tray Balloon ENDE" );

		StopWatch.start();
		// With at least one sync configuration the status view opens; otherwise the setup
		// assistant opens.
		if ( SyncBackendInstanceManager.getInstance().hasSyncConfigurations() ) {
			mainPanel.showViewStatus();
			showWindow();
		} else {
			mainPanel.showViewAssistent();
			showWindow();
		}
		StopWatch.stop();
	}

	public static void updateApplication() {
		// This requires initializeWindow to have run. After the refresh, the assistant opens if no
		// configuration remains.
		mainPanel.updatePanel();
		if ( !SyncBackendInstanceManager.getInstance().hasSyncConfigurations() ) {
			mainPanel.showViewAssistent();
		}
	}

	protected boolean checkAlreadyRuning( Stage stage ) {
		// A lock on either the user dir or the work dir held by another instance counts as already
		// running.
		if ( MutexHelper.isUserdirLockedByOtherInstance() || MutexHelper.isWorkdirLockedByOtherInstance() ) {
			// The cast passes a null argument array to the varargs parameter, instead of an array
			// holding one null.
			TranslationService.getInstance().showMessageDialog( stage, new DialogHelper.IMessageHandler() {
				@Override
				public void onOk() {
					shutdown();
				}
			}, "tpq.sync.dialog.title.app.started", "tpq.sync.info.start.singletonApp", ( Serializable[] )null );
			return true;
		}
		return false;
	}

	protected void initializeWindow() {
		// This stage is fully transparent, sized zero and placed far off-screen, then shown and
		// never closed. While it stays showing, hiding the main window does not leave JavaFX
		// without a shown window, which by default would end the FX runtime.
		final Stage dummyPopup = new Stage();
		dummyPopup.initModality( Modality.APPLICATION_MODAL );
		dummyPopup.initStyle( StageStyle.UTILITY );
		dummyPopup.setOpacity( 0 );
		dummyPopup.setX( Integer.MIN_VALUE );
		dummyPopup.setY( Integer.MIN_VALUE );
		Group root = new Group();
		dummyPopup.setScene( new Scene( root, 0, 0, Color.TRANSPARENT ) );
		dummyPopup.show();
		final MainPanel panel = new MainPanel();
		panel.getIcons().add( new Image( SyncConstants.APPICON ) );
		panel.setOnCloseRequest( new EventHandler< WindowEvent >() {
			@Override
			public void handle( WindowEvent event ) {
				hideWindow();
				// Consuming the event stops the window from closing; it is only hidden, and
				// showWindow can bring it back.
				event.consume();
			}
		} );

		panel.iconifiedProperty().addListener( new ChangeListener< Boolean >() {
			@Override
			public void changed(
				ObservableValue< ? extends Boolean > observable, Boolean oldValue, Boolean newValue ) {
				// Minimizing is turned into hiding. The iconified flag is reset so the next show
				// displays the window normally.
				if ( newValue ) {
					hideWindow();
					panel.setIconified( false );
				}
			}
		} );
		// The field is assigned last; until this point showWindow and hideWindow are no-ops.
		mainPanel = panel;
	}

	public static ILoginCredentialsCallback.Credentials requestCredentials(
		final ILoginCredentialsCallback.Credentials credentials, final String instanceName ) {
		// The window is shown first, and the login dialog is given mainPanel as its owner.
		showWindow();
		return ChangeLoginDialog.showLoginDialog( mainPanel, credentials, instanceName );
	}

	public static void showSaveDialog( TpqWindow.ISaveDialogHandler handler ) {
		// These three helpers delegate to the save bar of mainPanel and require mainPanel to be
		// set.
		mainPanel.showSaveDialog( handler );
	}

	public static void hideSaveDialog() {
		mainPanel.hideSaveDialog();
	}

	public static boolean isSaveDialogShowing() {
		return mainPanel.isSaveDialogShowing();
	}

}
