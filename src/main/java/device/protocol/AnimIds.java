package device.protocol;

/**
 * The band's device information as app.base.PacketDecoder hands it on: title, name, kind (with
 * its name from names), payload and data as hex text, and one label pair.
 */
public class AnimIds {
    /** Names of the device kinds, indexed by the kind number of app.proto.ResultMessage.Kind. */
    public static final String[] names = {"UNKNOWN", "WATCH", "BAND"};

    private String title;
    private String name;
    private int kind;
    private String kindName;
    private String payload;
    private String metaName;
    private String metaValue;
    private String data;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }

    public void setMetaValue(String metaValue) {
        this.metaValue = metaValue;
    }

    public void setData(String data) {
        this.data = data;
    }
}
