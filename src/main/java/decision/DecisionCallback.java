/*
 * Marker interface for the callback passed as a binder to Decision.submit.
 */
package decision;

import android.os.IInterface;

public interface DecisionCallback extends IInterface {
}
