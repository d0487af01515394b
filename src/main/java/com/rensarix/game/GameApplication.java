/*
 * An application class that adds nothing to the inherited AFApplication.
 */
package com.rensarix.game;

import com.example.qiwan.sdk.main.entry.AFApplication;

public class GameApplication extends AFApplication {
}
