/*
 * Russian message bundle: a ListResourceBundle whose lookups by key, made through getContents,
 * give the texts used in parse error messages and in Parser.
 */
package com.priretec.parser;

import java.util.ListResourceBundle;

/**
 * Russian strings resource
 *
 */
public class Messages_ru extends ListResourceBundle {

    /**
     * Each row is a key then its text; the keys are the same strings the exception classes, Parser
     * and SourceLocation pass to Messages.getString, and the decimal point value "." becomes the
     * characters Parser accepts inside a number. The location pattern takes the file name as {0}
     * and the line number as {1}.
     */
    private Object[][] contents=
        {
                {                                               "EIncompleteDescription.notEnoughData" ,      "Недостаточно данных в описании"                   },
                {                                               "ELexemTooLarge.tooLargeLexeme"        ,      "Слишком большая лексема"                          },    
                {                                               "EOpenedPars.unmatchedBrackets"        ,      "Незакрытые скобки"                                },    
                {                                               "ESyntaxError.syntacticError"          ,      "Синтаксическая ошибка"                            },   
                {                                               "EUnknownNameInSource.unknownNameInTheSourceFile",      "Неизвестное имя в исходном файле:"                },   
                {                                               "Parser.decimalPointSymbol",                            "."                                                },   
                {                                               "Parser.endOfFile",                                     "Конец файла"                                      },   
                {                                               "ParserInput.endOfFile",                                "Конец файла"                                      },   
                {                                               "SourceLocation.sourceLocation",                        "(файл {0}, строка {1})"                         },   
        };

    /**
     * ListResourceBundle calls this to build its key table; it returns the same field array, not a
     * copy.
     */
    protected Object[][] getContents() 
    {
        return contents;
    }
}
