/*
 * String constants naming the message bundle keys, each constant named after its key with the dot
 * changed to an underscore.
 */
package com.priretec.parser;

/**
 * Keys to message bundle
 * 
 */
public interface MessagesKeys {
    /**
     * Values must match the bundle keys exactly, since lookup is by exact string; a key with no
     * row in the bundle is not found.
     */
    final String EIncompleteDescription_notEnoughData               ="EIncompleteDescription.notEnoughData";
    final String ELexemTooLarge_tooLargeLexeme                      ="ELexemTooLarge.tooLargeLexeme";
    final String EOpenedPars_unmatchedBrackets                      ="EOpenedPars.unmatchedBrackets";
    final String ESyntaxError_syntacticError                        ="ESyntaxError.syntacticError";
    final String EUnknownNameInSource_unknownNameInTheSourceFile    ="EUnknownNameInSource.unknownNameInTheSourceFile";
    final String Parser_decimalPointSymbol                          ="Parser.decimalPointSymbol";
    final String Parser_endOfFile                                   ="Parser.endOfFile";
    final String ParserInput_endOfFile                              ="ParserInput.endOfFile";
    final String SourceLocation_sourceLocation                      ="SourceLocation.sourceLocation";
}
