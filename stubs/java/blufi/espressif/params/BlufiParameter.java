// Replacement written for this project (stand-in for the BluFi library): device operation modes.
package blufi.espressif.params;

public interface BlufiParameter {
    int OP_MODE_NULL = 0;
    int OP_MODE_STA = 1;
    int OP_MODE_SOFTAP = 2;
    int OP_MODE_STASOFTAP = 3;
}
