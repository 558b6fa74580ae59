package com.drarevel.smartisp.Printer.PrinterBlutooth;

/**
 * Printer models; TIII prints 576 dots a line, the width PrinterUtils draws its receipt at.
 */
public enum PrinterType {
    TIII
}
