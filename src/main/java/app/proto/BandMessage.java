package app.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the wrist band's protobuf messages. Each message reads its fields by number in its
 * parsing constructor and writes them in writeTo, in the protobuf wire format. The band's protocol
 * ships no .proto descriptors, so the reflective side of GeneratedMessageV3 (field descriptors,
 * builders) is not there: the phone only reads these messages. Equality and hash come from the
 * wire bytes.
 */
abstract class BandMessage extends GeneratedMessageV3 {

    private static final String READ_ONLY = "The band's messages are read from its bytes and have no descriptors or builders";

    /** Reads one field of the message; false for a field number the message does not know. */
    interface FieldReader {
        boolean read(int tag, CodedInputStream input) throws IOException;
    }

    /** Reads every field of the input; unknown fields are skipped. */
    final void readFields(CodedInputStream input, FieldReader reader) throws InvalidProtocolBufferException {
        try {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                if (!reader.read(tag, input)) input.skipField(tag);
            }
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        }
    }

    /** Adds one repeated int32 field, packed or not, to list. */
    static List<Integer> addInts(List<Integer> list, int tag, CodedInputStream input) throws IOException {
        List<Integer> values = list.isEmpty() ? new ArrayList<>() : list;
        if (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
            int limit = input.pushLimit(input.readRawVarint32());
            while (input.getBytesUntilLimit() > 0) values.add(input.readInt32());
            input.popLimit(limit);
        } else {
            values.add(input.readInt32());
        }
        return values;
    }

    /** Adds one item of a repeated message field to list. */
    static <T> List<T> add(List<T> list, T item) {
        List<T> items = list.isEmpty() ? new ArrayList<>() : list;
        items.add(item);
        return items;
    }

    /** Writes a repeated int32 field packed. */
    static void writeInts(CodedOutputStream output, int field, List<Integer> values) throws IOException {
        if (values.isEmpty()) return;
        int size = 0;
        for (int value : values) size += CodedOutputStream.computeInt32SizeNoTag(value);
        output.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        output.writeUInt32NoTag(size);
        for (int value : values) output.writeInt32NoTag(value);
    }

    @Override
    public abstract void writeTo(CodedOutputStream output) throws IOException;

    @Override
    public int getSerializedSize() {
        if (memoizedSize == -1) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream output = CodedOutputStream.newInstance(bytes);
                writeTo(output);
                output.flush();
                memoizedSize = bytes.size();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return memoizedSize;
    }

    /** proto3: no field is required. */
    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Arrays.equals(toByteArray(), ((BandMessage) other).toByteArray());
    }

    @Override
    public int hashCode() {
        return 31 * getClass().getName().hashCode() + Arrays.hashCode(toByteArray());
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    protected Message.Builder newBuilderForType(BuilderParent parent) {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    public Message.Builder newBuilderForType() {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    public Message.Builder toBuilder() {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    @Override
    public Message getDefaultInstanceForType() {
        throw new UnsupportedOperationException(READ_ONLY);
    }

    private static final Map<Class<?>, Descriptors.EnumDescriptor> enumDescriptors = new ConcurrentHashMap<>();

    /** The descriptor of one of the band's enums, built from its constants and numbers. */
    static <E extends Enum<E> & ProtocolMessageEnum> Descriptors.EnumDescriptor enumDescriptor(Class<E> type) {
        return enumDescriptors.computeIfAbsent(type, key -> {
            DescriptorProtos.EnumDescriptorProto.Builder proto = DescriptorProtos.EnumDescriptorProto.newBuilder()
                    .setName(type.getSimpleName());
            for (E constant : type.getEnumConstants()) {
                proto.addValue(DescriptorProtos.EnumValueDescriptorProto.newBuilder()
                        .setName(constant.name()).setNumber(constant.getNumber()));
            }
            DescriptorProtos.FileDescriptorProto file = DescriptorProtos.FileDescriptorProto.newBuilder()
                    .setName(type.getName() + ".proto").setPackage(type.getName().toLowerCase())
                    .addEnumType(proto).build();
            try {
                return Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]).getEnumTypes().get(0);
            } catch (Descriptors.DescriptorValidationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
