/*
 * Holds four int fields of a response packet, written only through setters, with flag and status
 * starting at 0.
 */
package device.protocol;

public class CommandPacket {

    private int flag = 0;
    private int status = 0;
    private int type;
    private int length;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
