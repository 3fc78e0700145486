package vkc.analyse;

import java.util.ArrayList;

import vkc.util.TextMiningUtils;

/**
 * <h1>Beschreibung</h1> Die Klasse sammelt die Textstile des aus einem PDF-Dokument extrahierten
 * Plaintexts
 * 
 * <p>
 * <b>Erweiterte ArrayList, welche die Schriftgrößen der Inhalte abbildet (dient zur Schlagwort
 * Auswahl).<b/>
 * <p>
 */
public final class TextStyles extends ArrayList {

    private static final boolean debug = false;

    // Gewichtungsvariablen
    public static final int WEIGHT_PRECISION = 5;

    private boolean statisticCalculated = false;

    private int[] styleMatrix = new int[1 + 64 + 64 * 8];

    public TextStyles() {
        for (int i = 0; i < (1 + 64 + 64 * 8); i++) {
            styleMatrix[i] = 0;
        }
    }

    /**
     * <h1>Zweck</h1> Fügt einen neuen Schlüssel ein<br />
     * 
     * <h2>Needeness</h2> <i>Notwendig zum Sammeln und Aufbereiten der nötigen Daten</i>
     * <p />
     * 
     */
    public void add(TextStyle style) {
        super.add(style);
        int count = style.length();
        styleMatrix[style.style] += count;
        styleMatrix[512 | style.fontSize] += count;
    }

    // Realisierung der Gewichtungsverfahren

    private void calculateStyleOffsets(int fontSize, int baseWeight) {

        int maxValue = 0;
        int maxStyle = 0;
        int minValue = 0;
        // nur die Stilkombinationen 0 bis 448, ohne die Schriftgrößen-Zähler ab 512
        for (int i = 0; i < 449; i = i + 64) {
            int tmpValue = styleMatrix[i | fontSize];
            if (tmpValue > maxValue) {
                maxValue = tmpValue;
                maxStyle = i;
                if (minValue == 0) {
                    minValue = tmpValue;
                }
            } else if (tmpValue < minValue) {
                minValue = tmpValue;
            }
        }
        styleMatrix[maxStyle | fontSize] = (baseWeight);
        // normieren der gewichtungen innerhalb des layers
        // haben alle schlüssel gleiche anzahl, bleibt es bei der basisgewichtung
        if (minValue != maxValue) {
            for (int i = 0; i < 449; i = i + 64) {
                int tmpValue = styleMatrix[i | fontSize];
                if (tmpValue != 0 && i != maxStyle) {
                    // der wert ist als negativ zum maxwert angegeben
                    // da er unter 50 bis jetzt nur gewichtet werden muss, lässt
                    // er sich gut normieren
                    int result = baseWeight + 50 - ((tmpValue) * 50 / maxValue);
                    styleMatrix[i | fontSize] = result;
                }
            }
        }
    }

    private void calculateStatistic() {
        int rankCounter = 0;
        int currentFontSize = 0;
        int lastUsedFontSize = 0;
        // initialsize it as first
        for (int i = 1; i < 65; i++) {
            currentFontSize = styleMatrix[512 | i];
            if (currentFontSize > 0) {
                lastUsedFontSize = i;
                break;
            }
        }
        rankCounter = 0;
        int baseWeight = 0;
        for (int i = lastUsedFontSize + 1; i < 65; i++) {
            currentFontSize = styleMatrix[512 | i];
            if (currentFontSize > 0) {
                rankCounter++;
                baseWeight = rankCounter * 100;
                calculateStyleOffsets(lastUsedFontSize, baseWeight);
                lastUsedFontSize = i;
            }
        }
        // calculate the highest key rank
        baseWeight = (1 + rankCounter) * 100;
        calculateStyleOffsets(lastUsedFontSize, baseWeight);

        // bereinigen der Schriftgrößen-Zähler (513-576):
        for (int i = 513; i < 513 + 64; i++) {
            styleMatrix[i] = 0;
        }

        // normierung der gewichtung
        // ggt finden
        float ggt = TextMiningUtils.ggT(styleMatrix, WEIGHT_PRECISION);
        if (ggt > 1) {
            for (int i = styleMatrix.length - 1; i > 0; i--) {
                if (styleMatrix[i] != 0) {
                    styleMatrix[i] = Math.round((styleMatrix[i] / ggt));
                }
            }
        }

    }

    @Override
    public Object get(int index) {
        if (!statisticCalculated) {
            calculateStatistic();
            statisticCalculated = true;
        }
        TextStyle tmpStyle = (TextStyle) super.get(index);
        tmpStyle.weight = styleMatrix[tmpStyle.style];
        return tmpStyle;
    }

    @Override
    public int size() {
        return super.size();
    }
}
