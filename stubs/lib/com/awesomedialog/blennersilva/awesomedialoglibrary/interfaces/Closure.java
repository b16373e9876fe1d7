// Stand-in for AwesomeDialog (com.awesomedialog.blennersilva.awesomedialoglibrary), not served by Maven Central:
// the action run when a dialog button is pressed.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
