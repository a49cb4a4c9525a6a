package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

/**
 * IEEE 11073-10101 nomenclature partitions (NomPartition). The pen's object handles are read
 * as these codes.
 */
public enum PartitionNomenclature {
    Unspecified(0),
    Object(1),
    Metric(2),
    Alert(3),
    Dimension(4),
    VirtualAttribute(5),
    ParameterGroup(6),
    BodySite(7),
    Infrastructure(8),
    FileExchangeFormat(9),
    EcgExtensions(10),
    PhdDiseaseManagement(128),
    PhdHealthFitness(129),
    PhdAgingIndependently(130),
    ReturnCodes(255),
    ExternalNomenclature(256),
    Private(1024);

    public final int code;

    PartitionNomenclature(int code) {
        this.code = code;
    }

    /**
     * Codes outside the partitions map to Unspecified.
     */
    public static PartitionNomenclature fromCode(int code) {
        for (PartitionNomenclature partition : values()) {
            if (partition.code == code) {
                return partition;
            }
        }
        return Unspecified;
    }
}
