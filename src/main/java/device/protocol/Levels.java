/*
 * Holds three codes, fourteen levels from F to S and a low and high ratio, all written only
 * through setters. The class has no getters, validation or logic, so each field keeps Java's
 * default of 0 or 0.0f until its setter is called.
 */
package device.protocol;

public class Levels {
    /**
     * The code fields and level fields are independent ints; nothing here ties their values to
     * each other or limits their range.
     */
    private int alphaCode;
    private int gammaCode;
    private int betaCode;
    private int levelF;
    private int levelG;
    private int levelH;
    private int levelI;
    private int levelJ;
    private int levelK;
    private int levelL;
    private int levelM;
    private int levelN;
    private int levelO;
    private int levelP;
    private int levelQ;
    private int levelR;
    private int levelS;
    /**
     * The two ratios are set separately, and no check keeps ratioLow at or below ratioHigh.
     */
    private float ratioLow;
    private float ratioHigh;

    public void setRatioHigh(float ratioHigh) {
        this.ratioHigh = ratioHigh;
    }

    public void setRatioLow(float ratioLow) {
        this.ratioLow = ratioLow;
    }

    public void setLevelK(int levelK) {
        this.levelK = levelK;
    }

    public void setLevelJ(int levelJ) {
        this.levelJ = levelJ;
    }

    public void setLevelI(int levelI) {
        this.levelI = levelI;
    }

    public void setLevelH(int levelH) {
        this.levelH = levelH;
    }

    public void setLevelG(int levelG) {
        this.levelG = levelG;
    }

    public void setLevelF(int levelF) {
        this.levelF = levelF;
    }

    public void setAlphaCode(int alphaCode) {
        this.alphaCode = alphaCode;
    }

    public void setBetaCode(int betaCode) {
        this.betaCode = betaCode;
    }

    public void setGammaCode(int gammaCode) {
        this.gammaCode = gammaCode;
    }

    public void setLevelQ(int levelQ) {
        this.levelQ = levelQ;
    }

    public void setLevelR(int levelR) {
        this.levelR = levelR;
    }

    public void setLevelP(int levelP) {
        this.levelP = levelP;
    }

    public void setLevelO(int levelO) {
        this.levelO = levelO;
    }

    public void setLevelS(int levelS) {
        this.levelS = levelS;
    }

    public void setLevelN(int levelN) {
        this.levelN = levelN;
    }

    public void setLevelM(int levelM) {
        this.levelM = levelM;
    }

    public void setLevelL(int levelL) {
        this.levelL = levelL;
    }
}
