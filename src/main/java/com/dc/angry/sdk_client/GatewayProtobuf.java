/*
 * Encodes and decodes the gateway message with protobuf's CodedOutputStream and CodedInputStream
 * directly, with no generated classes. A sender fills a GatewayMessage.Builder, builds an
 * immutable GatewayMessage and calls toByteArray. A receiver calls parseFrom, which fills the same
 * kind of Builder from the bytes. Each enum carries its wire number and maps it back with
 * forNumber, which gives null for an unknown number; parseFrom turns that null into an
 * InvalidProtocolBufferException. The Builder's defaults are the very zero values toByteArray
 * leaves out, so a skipped field parses back to the same value.
 */
package com.dc.angry.sdk_client;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The gateway's TCP message, written by hand in the shape of a protoc lite class. The bytes are
 * protobuf wire format for this schema; one message fills one DcTcpClient packet:
 * <pre>
 * message GatewayMessage {
 *   MessageType type = 1;        uint32 seq = 2;
 *   string service = 3;          string path = 4;
 *   map&lt;string, string&gt; header = 5;
 *   bytes body = 6;
 *   CompressType compress_type = 7;
 *   EncryptionType encryption_type = 8;
 *   int64 timestamp = 9;         // Gw-Encrypt-Timestamp of a CHAHCA20 body
 *   string app_key = 10;         string gateway_key = 11;
 * }
 * </pre>
 */
public final class GatewayProtobuf {

    /**
     * Holder of nested types only; never instantiated.
     */
    private GatewayProtobuf() {
    }

    /**
     * Body compression. The names are the extras of the "net" ICompressHandlers.
     */
    public enum CompressType {
        /**
         * The numbers are what goes on the wire; renumbering a constant changes what the peer
         * reads.
         */
        NONE_COMPRESS(0), GZIP(1), ZSTD(2);

        private final int number;

        CompressType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Scans the three constants in order. Any other number, e.g. 3, gives null, which
         * parseFrom rejects through known.
         */
        public static CompressType forNumber(int number) {
            for (CompressType type : values()) {
                if (type.number == number) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Body encryption. ENCRYPTION is the zero value: the body travels as it is. CHAHCA20 is the KS
     * flip.
     */
    public enum EncryptionType {
        /**
         * ENCRYPTION is number 0, so toByteArray never writes field 8 for it.
         */
        ENCRYPTION(0), CHAHCA20(1);

        private final int number;

        EncryptionType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Returns null for any number but 0 and 1.
         */
        public static EncryptionType forNumber(int number) {
            for (EncryptionType type : values()) {
                if (type.number == number) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * REQUEST gets a RESPONSE with the same seq, HANDSHAKE a HANDSHAKE; ONE_WAY gets nothing.
     */
    public enum MessageType {
        /**
         * REQUEST is number 0, so a REQUEST's type is never written, and a message with no field 1
         * parses back as REQUEST.
         */
        REQUEST(0), RESPONSE(1), ONE_WAY(2), HEARTBEAT(3), HANDSHAKE(4);

        private final int number;

        MessageType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Returns null for numbers outside 0 to 4, e.g. 5.
         */
        public static MessageType forNumber(int number) {
            for (MessageType type : values()) {
                if (type.number == number) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Built only through Builder. Every string field is non-null because the builder's setters
     * turn null into "".
     */
    public static final class GatewayMessage {
        private final MessageType type;
        private final int seq;
        private final String service;
        private final String path;
        private final Map<String, String> header;
        private final byte[] body;
        private final CompressType compressType;
        private final EncryptionType encryptionType;
        private final long timestamp;
        private final String appKey;
        private final String gatewayKey;

        private GatewayMessage(Builder b) {
            type = b.type;
            seq = b.seq;
            service = b.service;
            path = b.path;
            // The header is copied into an unmodifiable map, so later puts on the builder do not
            // reach a built message. The LinkedHashMap keeps insertion order, which is the order
            // toByteArray writes the entries.
            header = Collections.unmodifiableMap(new LinkedHashMap<>(b.header));
            body = b.body;
            compressType = b.compressType;
            encryptionType = b.encryptionType;
            timestamp = b.timestamp;
            appKey = b.appKey;
            gatewayKey = b.gatewayKey;
        }

        public MessageType getType() {
            return type;
        }

        public int getSeq() {
            return seq;
        }

        public String getService() {
            return service;
        }

        public String getPath() {
            return path;
        }

        public Map<String, String> getHeaderMap() {
            return header;
        }

        public byte[] getBody() {
            return body;
        }

        public CompressType getCompressType() {
            return compressType;
        }

        public EncryptionType getEncryptionType() {
            return encryptionType;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getGatewayKey() {
            return gatewayKey;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Fields holding their default value are left out, as proto3 does.
         */
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                // Each scalar is written only when it differs from its default. For example, a
                // message built with every default (REQUEST, seq 0, empty strings and body,
                // NONE_COMPRESS, ENCRYPTION, timestamp 0) encodes to zero bytes.
                if (type.getNumber() != 0) out.writeEnum(1, type.getNumber());
                if (seq != 0) out.writeUInt32(2, seq);
                if (!service.isEmpty()) out.writeString(3, service);
                if (!path.isEmpty()) out.writeString(4, path);
                // A map field is a repeated length-delimited entry message with the key as field 1
                // and the value as field 2. Each entry is encoded into its own buffer first, so
                // its length is known before it is written as field 5. Entries are written even
                // when the key or value is empty.
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
                    CodedOutputStream entryOut = CodedOutputStream.newInstance(entryBytes);
                    entryOut.writeString(1, entry.getKey());
                    entryOut.writeString(2, entry.getValue());
                    // CodedOutputStream buffers internally; without this flush, entryBytes could
                    // still be empty or short.
                    entryOut.flush();
                    out.writeByteArray(5, entryBytes.toByteArray());
                }
                if (body.length != 0) out.writeByteArray(6, body);
                if (compressType.getNumber() != 0) out.writeEnum(7, compressType.getNumber());
                if (encryptionType.getNumber() != 0) out.writeEnum(8, encryptionType.getNumber());
                if (timestamp != 0) out.writeInt64(9, timestamp);
                if (!appKey.isEmpty()) out.writeString(10, appKey);
                if (!gatewayKey.isEmpty()) out.writeString(11, gatewayKey);
                // Same reason: the outer stream's buffer has to reach bytes before it is read out.
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                // Writing into memory gives no IOException in practice. The checked exception is
                // rethrown unchecked so toByteArray needs no throws clause.
                throw new IllegalStateException("writing to a byte array failed", e);
            }
        }

        /**
         * Unknown fields are skipped; an enum number this side does not know fails the parse.
         */
        public static GatewayMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            // Any field absent from data keeps the builder default. If a scalar field occurs
            // twice, the later value wins because the setter simply overwrites.
            Builder b = new Builder();
            CodedInputStream in = CodedInputStream.newInstance(data);
            try {
                int tag;
                // readTag returns 0 at the end of the input, which ends the loop.
                while ((tag = in.readTag()) != 0) {
                    switch (WireFormat.getTagFieldNumber(tag)) {
                        // An unknown number, e.g. type 7, fails the whole parse rather than being
                        // kept as an unrecognized value.
                        case 1: b.setType(known(MessageType.forNumber(in.readEnum()))); break;
                        case 2: b.setSeq(in.readUInt32()); break;
                        case 3: b.setService(in.readString()); break;
                        case 4: b.setPath(in.readString()); break;
                        // The entry is read from its own bounded sub-stream, so its fields cannot
                        // run into the outer message. A repeated key replaces the earlier value.
                        case 5: readHeaderEntry(in.readBytes().newCodedInput(), b.header); break;
                        case 6: b.setBody(in.readByteArray()); break;
                        case 7: b.setCompressType(known(CompressType.forNumber(in.readEnum()))); break;
                        case 8: b.setEncryptionType(known(EncryptionType.forNumber(in.readEnum()))); break;
                        case 9: b.setTimestamp(in.readInt64()); break;
                        case 10: b.setAppKey(in.readString()); break;
                        case 11: b.setGatewayKey(in.readString()); break;
                        // skipField uses the wire type in the tag to skip the value, so fields
                        // this side lacks are passed over.
                        default: in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // InvalidProtocolBufferException is an IOException. Without this rethrow, the next
                // catch would wrap it a second time.
                throw e;
            } catch (IOException e) {
                // Any other read error is wrapped, so callers only ever see
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e);
            }
            return b.build();
        }

        private static void readHeaderEntry(CodedInputStream in, Map<String, String> header) throws IOException {
            // A key or value missing from the entry stays "", as proto3 map entries default.
            String key = "";
            String value = "";
            int tag;
            while ((tag = in.readTag()) != 0) {
                switch (WireFormat.getTagFieldNumber(tag)) {
                    case 1: key = in.readString(); break;
                    case 2: value = in.readString(); break;
                    default: in.skipField(tag);
                }
            }
            header.put(key, value);
        }

        /**
         * Turns a null from forNumber into a parse failure; a non-null value passes through
         * unchanged.
         */
        private static <T> T known(T value) throws InvalidProtocolBufferException {
            if (value == null) {
                throw new InvalidProtocolBufferException("unknown enum number");
            }
            return value;
        }

        public static final class Builder {
            /**
             * Each default equals the proto3 zero value that toByteArray omits and that parseFrom
             * leaves in place when a field is absent.
             */
            private MessageType type = MessageType.REQUEST;
            private int seq;
            private String service = "";
            private String path = "";
            private final Map<String, String> header = new LinkedHashMap<>();
            private byte[] body = new byte[0];
            private CompressType compressType = CompressType.NONE_COMPRESS;
            private EncryptionType encryptionType = EncryptionType.ENCRYPTION;
            private long timestamp;
            private String appKey = "";
            private String gatewayKey = "";

            private Builder() {
            }

            public Builder setType(MessageType type) {
                this.type = type;
                return this;
            }

            public Builder setSeq(int seq) {
                this.seq = seq;
                return this;
            }

            public Builder setService(String service) {
                // Null becomes "", so the isEmpty checks in toByteArray never meet null. setPath,
                // setAppKey and setGatewayKey do the same.
                this.service = service == null ? "" : service;
                return this;
            }

            public Builder setPath(String path) {
                this.path = path == null ? "" : path;
                return this;
            }

            /**
             * Entries with a null key or value are left out.
             */
            public Builder putAllHeader(Map<String, String> values) {
                // values itself must be non-null, since the loop reads its entrySet. Entries are
                // added to any already put, and a repeated key keeps the newest value.
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        header.put(entry.getKey(), entry.getValue());
                    }
                }
                return this;
            }

            public Builder setBody(byte[] body) {
                // A null body becomes an empty array, which toByteArray leaves out.
                this.body = body == null ? new byte[0] : body;
                return this;
            }

            public Builder setCompressType(CompressType compressType) {
                this.compressType = compressType;
                return this;
            }

            public Builder setEncryptionType(EncryptionType encryptionType) {
                this.encryptionType = encryptionType;
                return this;
            }

            public Builder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public Builder setAppKey(String appKey) {
                this.appKey = appKey == null ? "" : appKey;
                return this;
            }

            public Builder setGatewayKey(String gatewayKey) {
                this.gatewayKey = gatewayKey == null ? "" : gatewayKey;
                return this;
            }

            public GatewayMessage build() {
                // The constructor copies the header, so the builder can still be used after build.
                return new GatewayMessage(this);
            }
        }
    }
}
