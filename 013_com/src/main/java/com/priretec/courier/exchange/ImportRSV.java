/*
 * Checks whether a set of parsed report files may be imported as one package, and shows Swing
 * dialogs to explain a rejection or to ask the user to confirm. checkRSV sorts each file's parser
 * into per-kind lists and counters by its type string. It then applies a chain of rules to those
 * counts and to the report period, correction number and zero-value flags. A rejection shows an
 * error dialog and returns false; some cases return the user's answer to an OK/Cancel or yes/no
 * prompt instead. The dialog helpers use the indicator stored by checkRSV as their parent
 * component, so they depend on checkRSV having run first.
 */
package com.priretec.courier.exchange;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

import ru.priretec.core.Log;
import ru.priretec.pens.parser.IPensFileParser;

public class ImportRSV {

    /**
     * Created eagerly and shared by all callers, so the progressIndicator field holds whatever the
     * most recent checkRSV call stored.
     */
    private static ImportRSV instance = new ImportRSV();

    private ImportRSV() {
    }

    public static ImportRSV getInstance() {
        return instance;
    }

    /**
     * Type strings of the three contribution calculations; isNullForm and isOriginalForm test
     * membership with List.contains, which is an exact, case-sensitive equals.
     */
    private final static String[] RSV_FORMS = {
            "РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ",
            "РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_НЕ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ",
            "РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_СВ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ_НАЧИНАЯ_С_2012_ГОДА" };
    /**
     * Heading placed before the specific reason in several completeness errors; PART2 is appended
     * after the reason.
     */
    private static final String COMPLETENESS_MESSAGE_PART1 = "Не прошла проверка на комплектность сведений!\n";
    private static final String COMPLETENESS_MESSAGE_PART2 = "Внимание!\nДля импорта выбранного комплекта сведений, установите флаг \"Отключить проверки на комплектность\" в окне импорта документов \n(не рекомендуется, если Вы не уверены в правильности подготовленного комплекта файлов).";
    /**
     * Set at the start of each checkRSV call and read by every dialog helper for its parent
     * component.
     */
    private IProgressIndicator progressIndicator;

    /**
     * Returns true when the set may be imported and false after an error dialog or a declined
     * prompt. An empty list leaves every counter at zero, misses every branch and reaches the
     * final return true. Each element must give a parser whose type string is non-null, and the
     * periods that are read must contain a numeric year.
     */
    public boolean checkRSV(List<ImportFileProp> importedFilePropList,
            IProgressIndicator progressIndicator) {
        this.progressIndicator = progressIndicator;

        // One list per calculation kind, in order: additional-tariff calculation, the calculation
        // for payers without payouts, the old-form calculation and the post-2012 form; szvList
        // gathers both individual-record types, and szv62List keeps the records whose form type is
        // the second subtype.
        List<IPensFileParser> rvList = new ArrayList<IPensFileParser>();
        List<IPensFileParser> rsv2List = new ArrayList<IPensFileParser>();
        List<IPensFileParser> rsv1List = new ArrayList<IPensFileParser>();
        List<IPensFileParser> szvList = new ArrayList<IPensFileParser>();
        List<IPensFileParser> szv62List = new ArrayList<IPensFileParser>();
        List<IPensFileParser> rsv12012List = new ArrayList<IPensFileParser>();
        // rsvCount counts all four calculation kinds together; szvCount counts individual-record
        // files of both types; szv61Count counts records that are not the second subtype;
        // szv63Count counts sum-of-payments records.
        int rsvCount = 0;
        int szvCount = 0;
        int advCount = 0;
        int szv61Count = 0;
        int szv63Count = 0;
        // Total includes files whose type matches no branch below; those affect only this number.
        int formsCount = importedFilePropList.size();

        // Classification by type string, ignoring case; a file matching none of the branches is
        // skipped.
        for (ImportFileProp importFileProp : importedFilePropList) {
            IPensFileParser pensFileParser = importFileProp.getPfp();
            if ("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_СВ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ_НАЧИНАЯ_С_2012_ГОДА"
                    .equalsIgnoreCase(pensFileParser.getTypeSved())) {
                rsvCount++;
                rsv12012List.add(pensFileParser);
            } else if ("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ"
                    .equalsIgnoreCase(pensFileParser.getTypeSved())) {
                rsvCount++;
                rsv1List.add(pensFileParser);
            } else if ("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_НЕ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ"
                    .equalsIgnoreCase(pensFileParser.getTypeSved())) {
                rsv2List.add(pensFileParser);
                rsvCount++;
            } else if ("РАСЧЕТ_ПО_ВЗНОСАМ_ПО_ДОПОЛНИТЕЛЬНОМУ_ТАРИФУ_ЛЭВС"
                    .equalsIgnoreCase(pensFileParser.getTypeSved())) {
                rsvCount++;
                rvList.add(pensFileParser);
            } else if ("ОПИСЬ_СВЕДЕНИЙ_ПЕРЕДАВАЕМЫХ_СТРАХОВАТЕЛЕМ"
                    .equalsIgnoreCase(pensFileParser.getTypeSved())) {
                advCount++;
            } else if ("СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ"
                    .equalsIgnoreCase(pensFileParser.getTypeSved())) {
                // в зависимости от типа формы - либо СЗВ-6-1, либо СЗВ-6-2
                if (pensFileParser.getTypeForm().toUpperCase().equals("СЗВ-6-2")) {
                    // getTypeForm must be non-null here, or toUpperCase throws.
                    szv62List.add(pensFileParser);
                } else {
                    szv61Count++;
                }
                szvList.add(pensFileParser);
                szvCount++;
            } else if ("СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ"
                    .equalsIgnoreCase(pensFileParser.getTypeSved())) {
                szvList.add(pensFileParser);
                szvCount++;
                szv63Count++;
            }
        }
        // Any second calculation rejects the set before other rules run, e.g. an old-form
        // calculation plus an additional-tariff one gives rsvCount 2; from here on at most one
        // calculation list holds one element.
        if (rsvCount > 1) {
            String message = "Нарушена комплектность сведений!\nВ пакете может быть только одна пачка с формой РСВ!\n\n"
                    + COMPLETENESS_MESSAGE_PART2;
            JOptionPane.showMessageDialog(progressIndicator.getParentComponent(),
                    message, "Внимание!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // старая форма РСВ-1 не принимается за периоды начиная с 2012 года
        if (!rsv1List.isEmpty()) {
            // The year is the text after the first hyphen: "12-2011" gives 2011 and passes, while
            // "03-2012" gives 2012 and is rejected. With no hyphen, indexOf returns -1 and the
            // whole string is parsed; non-numeric text throws NumberFormatException.
            IPensFileParser rsv1 = rsv1List.get(0);
            String periodRSV = rsv1.getPeriodRSV();
            String year = periodRSV.substring(periodRSV.indexOf("-") + 1);
            if (Integer.parseInt(year) >= 2012) {
                show2012Message();
                return false;
            }
        }

        // Post-2012 form: alone it must be original with zero figures, or be a correction that the
        // user confirms.
        if (!rsv12012List.isEmpty()) {
            if (formsCount == 1) {
                // если в наборе одна форма
                IPensFileParser rsv2012 = rsv12012List.get(0);
                if (isOriginalForm(rsv2012)) {
                    // если форма не с нулевыми числовыми показателями, заявляем
                    // об ошибке
                    if (isNullForm(rsv2012)) {
                        return true;
                    } else {
                        showNotNullFormMessage();
                        return false;
                    }
                } else {
                    // если форма не первичная, то сообщение
                    return showNotOriginalFormImportMessage(rsv2012, false);
                }
            } else {
                // если форм в наборе больше одной
                if (szvCount > 0 && advCount > 0) {
                    // импортируем, когда есть и индивидуальные сведения, и опись
                    return true;
                } else if (szvCount > 0 || advCount > 0) {
                    // Не прошла проверка на комплектность сведений!
                    showNotNullFormMessage();
                    return false;
                }

            }
        }

        // The else branch rejects any set that has first- or second-subtype records but no
        // inventory, e.g. one first-subtype record alone: szv61Count 1, advCount 0. Otherwise the
        // rules below run.
        if (!(szv61Count > 0 || !szv62List.isEmpty()) || advCount != 0) {
            // An inventory needs individual records, and at most one inventory is allowed.
            if (advCount == 1 && szvCount == 0) {
                // сообщение 6 - НЕ проходит проверка
                showMessage6();
                return false;
            } else if (advCount > 1) {
                showMessage6();
                return false;
            } else if (rsvCount == 1 && rsv2List.isEmpty() && rvList.isEmpty() && szvCount > 0
                    && szvCount == szv63Count && advCount == 0) {
                // расчет вместе только со сведениями по форме СЗВ-6-3
                return true;
            } else if (rvList.size() == 1) {
                if (rsvCount == 1 && advCount == 0 && szvCount == 0) {
                    return true;
                } else {
                    String message = COMPLETENESS_MESSAGE_PART1
                            + "В наборе может быть только одна форма РВ-3\n\n"
                            + COMPLETENESS_MESSAGE_PART2;
                    JOptionPane
                            .showMessageDialog(progressIndicator
                                    .getParentComponent(), message, "Ошибка!",
                                    JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } else if (rsv2List.size() == 1) {
                if (rsvCount == 1 && advCount == 0 && szvCount == 0 && rvList.isEmpty()) {
                    IPensFileParser rsv2 = rsv2List.get(0);
                    String periodRSV = rsv2.getPeriodRSV();
                    String year = periodRSV.substring(periodRSV.indexOf("-") + 1);
                    if (Integer.parseInt(year) < 2010) {
                        JOptionPane
                                .showMessageDialog(
                                        progressIndicator.getParentComponent(),
                                        "Невозможно импортировать форму РСВ-2 за отчетный период "
                                                + periodRSV + "!",
                                        "Ошибка!", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if (isOriginalForm(rsv2)) {
                        showMessage2(rsv2);
                        return false;
                    } else {
                        return showInputMessage3(rsv2);
                    }
                } else {
                    // Same year rule when other files accompany it; an original then passes, and a
                    // correction asks the user to confirm.
                    IPensFileParser rsv2 = rsv2List.get(0);
                    String periodRSV = rsv2.getPeriodRSV();
                    String year = periodRSV.substring(periodRSV.indexOf("-") + 1);
                    if (Integer.parseInt(year) < 2010) {
                        JOptionPane
                                .showMessageDialog(
                                        progressIndicator.getParentComponent(),
                                        "Невозможно импортировать форму РСВ-2 за отчетный период "
                                                + periodRSV + "!",
                                        "Ошибка!", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if (isOriginalForm(rsv2)) {
                        return true;
                    } else {
                        // корректирующая РСВ-2 вместе с индивидуальными
                        // сведениями - запрашиваем подтверждение
                        return showNotOriginalFormImportDialog(rsv2);
                    }
                }
            } else if (rsvCount == 1 && !rsv1List.isEmpty()) {
                if (rsv2List.isEmpty() && advCount == 0 && szvCount == 0 && rvList.isEmpty()) {
                    IPensFileParser rsv1 = rsv1List.get(0);
                    // Periods 03-2010 and 09-2010 are accepted alone with no further checks.
                    if (checkRSV1Period(rsv1)) {
                        return true;
                    }
                    if (isOriginalForm(rsv1)) {
                        if (isNullForm(rsv1)) {
                            return true;
                        } else {
                            showNotNullFormMessage();
                            return false;
                        }
                    } else {
                        return showInputMessage3(rsv1);
                    }

                } else if (rsv2List.isEmpty() && advCount > 0 && szvCount > 0
                        && rvList.isEmpty()) {
                    IPensFileParser rsv1 = rsv1List.get(0);
                    // Those same two periods are rejected when individual records come with the
                    // calculation.
                    if (checkRSV1Period(rsv1)) {
                        // РСВ-1 за периоды 03-2010 и 09-2010 нельзя
                        // импортировать вместе с индивидуальными сведениями
                        JOptionPane
                                .showMessageDialog(
                                        progressIndicator.getParentComponent(),
                                        "Невозможно импортировать форму РСВ-1 за отчетный период "
                                                + rsv1.getPeriodRSV()
                                                + " вместе с индивидуальными сведениями!",
                                        "Ошибка!", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if (isOriginalForm(rsv1)) {
                        if (isNullForm(rsv1)) {
                            // For a zero-figure original with period 12-2011, sum-of-payments
                            // records trigger a yes/no prompt. Any second-subtype record with
                            // nonzero figures rejects the set.
                            if (isRSV1Period2011(rsv1)) {
                                // за период 12-2011 формы СЗВ-6-3 не должно
                                // быть в пакете - запрашиваем подтверждение
                                if (szv63Count > 0) {
                                    String messge = "Для импорта выбран расчет по форме РСВ-1 за отчетный период "
                                            + rsv1.getPeriodRSV()
                                            + ", не содержащий начислений, вместе со сведениями о сумме выплат и вознаграждений (форма СЗВ-6-3)."
                                            + "\n"
                                            + "<br>Согласно правилам проверки, опубликованным на сайте Пенсионного Фонда РФ "
                                            + "\n"
                                            + "<br><a href=\"http://www.pfrf.ru/userdata/rabotodatelyam/persuchet/otchet_per/pravila_proverki_2.doc\">http://www.pfrf.ru/userdata/rabotodatelyam/persuchet/otchet_per/pravila_proverki_2.doc</a>, "
                                            + "\n"
                                            + "<br> формы СЗВ-6-3 не должно быть в пакете."
                                            + "\n"
                                            + "<br>Вы уверены, что необходимо отправить все выбранные документы?";
                                    return showHTMLMessage(messge, "Внимание");
                                } else if (szv62List.isEmpty()) {
                                    return true;
                                } else {
                                    // If every second-subtype record has zero figures, the loop
                                    // ends and control falls past these branches to the final
                                    // return true.
                                    for (IPensFileParser szv62 : szv62List) {
                                        if (!isNullForm(szv62)) {
                                            showMessage5(rsv1);
                                            return false;
                                        }
                                    }

                                }
                            } else {
                                if (szv62List.isEmpty()) {
                                    return true;
                                }

                                for (IPensFileParser szv62 : szv62List) {
                                    if (!isNullForm(szv62)) {
                                        showMessage5(rsv1);
                                        return false;
                                    }
                                }
                            }
                        } else {
                            // An original with nonzero figures for 12-2011 needs at least one
                            // sum-of-payments record; any other period passes.
                            if (szv63Count == 0 && isRSV1Period2011(rsv1)) {
                                String message = COMPLETENESS_MESSAGE_PART1
                                        + "В набор должны входить формы РСВ-1, АДВ-6-2, СЗВ6-3 и хотя бы одна из форм СЗВ-6-1\\СЗВ-6-2\n\n"
                                        + COMPLETENESS_MESSAGE_PART2;
                                JOptionPane
                                        .showMessageDialog(progressIndicator
                                                .getParentComponent(), message,
                                                "Ошибка!",
                                                JOptionPane.ERROR_MESSAGE);
                                return false;
                            } else {
                                return true;
                            }
                        }
                    } else { // если форма РСВ-1 корректирующая, запрашиваем подтверждение
                        return JOptionPane
                                .showConfirmDialog(
                                        progressIndicator.getParentComponent(),
                                        "Для импорта выбран корректирующий документ с формой РСВ-1 за отчетный период "
                                                + rsv1.getPeriodRSV()
                                                + " вместе с индивидуальными сведениями.\nВы уверены, что необходимо отправить все выбранные документы?",
                                        "Внимание", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
                    }

                }
            } else {
                // индивидуальные сведения без расчета
                if (rsvCount == 0 && advCount > 0 && szvCount > 0 && rvList.isEmpty()) {

                    for (IPensFileParser szv : szvList) {
                        if (isOriginalForm(szv)) {
                            String message = "Импорт невозможен!\nДля импорта выбраны индивидуальные сведения, данные формы необходимо импортировать вместе с расчетом страховых взносов!";
                            JOptionPane
                                    .showMessageDialog(
                                            progressIndicator
                                                    .getParentComponent(),
                                            "Импорт невозможен!\nДля импорта выбраны индивидуальные сведения, данные формы необходимо импортировать вместе с расчетом страховых взносов!",
                                            "Ошибка!", JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                    return JOptionPane
                            .showConfirmDialog(
                                    progressIndicator.getParentComponent(),
                                    "Для импорта выбраны корректирующие/отменяющие индивидуальные сведения.\nВы уверены, что необходимо отправить данные документы без расчета страховых взносов?",
                                    "Внимание", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
                }
            }
        } else {
            showMessage6();
            return false;
        }

        // Reached by any set that no rule above rejected or decided, including an empty list.
        return true;
    }

    /**
     * Confirmation for a correcting calculation without payouts sent with individual records; true
     * only when OK is pressed, so closing the dialog counts as a refusal.
     */
    private boolean showNotOriginalFormImportDialog(IPensFileParser rsv2) {
        return JOptionPane.showConfirmDialog(progressIndicator.getParentComponent(), "Для импорта выбран корректирующий документ с формой РСВ-2 за отчетный период "
                + rsv2.getPeriodRSV() + " вместе с индивидуальными сведениями.\nВы уверены, что необходимо отправить все выбранные документы?", "Внимание", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }

    /**
     * Error listing the forms a complete set must contain.
     */
    private void showNotNullFormMessage() {
        String message = COMPLETENESS_MESSAGE_PART1
                + "В набор должны входить формы РСВ-1, АДВ-6-2, СЗВ6-3 и хотя бы одна из форм СЗВ-6-1/СЗВ-6-2.\n\n"
                + COMPLETENESS_MESSAGE_PART2;
        JOptionPane.showMessageDialog(progressIndicator.getParentComponent(),
                message, "Ошибка!", JOptionPane.ERROR_MESSAGE);
    }

    // вопрос в виде HTML с активными ссылками; true, если выбран ответ "ДА"
    public boolean showHTMLMessage(String msg, String title) {
        // "ДА" is option index 0 and is also the default button.
        Object[] options = { "ДА", "НЕТ" };
        // The message is rendered as HTML so its links work, and it is read-only so that
        // activating a link raises a hyperlink event.
        JTextPane jTextPane = new JTextPane();
        jTextPane.setContentType("text/html");
        jTextPane.setText(msg);
        jTextPane.setEditable(false);
        jTextPane.addHyperlinkListener(new HTMLListener());
        JScrollPane jScrollPane = new JScrollPane(jTextPane);
        // Fixed preferred size; longer text scrolls inside the pane.
        jScrollPane.setPreferredSize(new Dimension(550, 200));
        // showOptionDialog returns the chosen index, and index 0 ("ДА") equals OK_OPTION's value
        // 0. "НЕТ" (1) or closing the window (CLOSED_OPTION, -1) give false.
        return JOptionPane.showOptionDialog(progressIndicator.getParentComponent(),
                jScrollPane, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, options, options[0]) == JOptionPane.OK_OPTION;
    }

    /**
     * Calculation types use the parser's calculation check; every other type, including the
     * additional-tariff one, uses the records check.
     */
    private boolean isNullForm(IPensFileParser form) {
        // для форм РСВ и СЗВ нулевые показатели проверяются по-разному
        return Arrays.asList(RSV_FORMS).contains(form.getTypeSved()) ? form.isNullRaschetRSV() : form
                .isNullRaschetSZV();
    }

    /**
     * Suffix match, so any period ending in "12-2011" counts.
     */
    private boolean isRSV1Period2011(IPensFileParser form) {
        String periodRSV = form.getPeriodRSV();
        return periodRSV.endsWith("12-2011");
    }

    /**
     * Exact match only; the other periods of 2010 are not treated as special.
     */
    private boolean checkRSV1Period(IPensFileParser form) {
        String periodRSV = form.getPeriodRSV();
        return periodRSV.equals("03-2010") || periodRSV.equals("09-2010");
    }

    /**
     * Error for a zero-figure old-form calculation sent with records that have nonzero figures.
     */
    private void showMessage5(IPensFileParser form) {
        JOptionPane
                .showMessageDialog(
                        progressIndicator.getParentComponent(),
                        "Невозможно импортировать расчет по форме РСВ-1 за отчетный период "
                                + form.getPeriodRSV()
                                + ", не содержащий начислений вместе с индивидуальными сведениями, содержащие начисления!",
                        "Ошибка!", JOptionPane.ERROR_MESSAGE);
    }

    private void showMessage6(IPensFileParser form) {
        JOptionPane
                .showMessageDialog(
                        progressIndicator.getParentComponent(),
                        "Невозможно импортировать расчет по форме РСВ-1 за отчетный период "
                                + form.getPeriodRSV()
                                + ", }, содержащий начисления вместе с индивидуальными сведениями, не содержащие начисления!",
                        "Ошибка!", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Label for messages: only the exact old-form type string gives "РСВ-1", and any other type
     * string gives "РСВ-2".
     */
    private String getFormType(IPensFileParser form) {
        return form.getTypeSved().equals(
                "РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ") ? "РСВ-1"
                : "РСВ-2";
    }

    private void showMessage2(IPensFileParser form) {
        JOptionPane
                .showMessageDialog(
                        progressIndicator.getParentComponent(),
                        "Импорт невозможен!\nДля импорта выбран документ с исходной формой "
                                + getFormType(form)
                                + " за отчетный период "
                                + form.getPeriodRSV()
                                + ".\n"
                                + "Данную форму необходимо импортировать вместе с индивидуальными сведениями!",
                        "Ошибка!", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Delegates with isNullForm false, so the prompt calls the document a correcting one.
     */
    private boolean showInputMessage3(IPensFileParser form) {
        return showNotOriginalFormImportMessage(form, false);
    }

    private void showMessage6() {
        String message = COMPLETENESS_MESSAGE_PART1
                + "В набор должны входить формы РСВ-1\\РСВ-2 и АДВ-6-2 и хотя бы одна из форм СЗВ-6-1\\СЗВ-6-2\n\n"
                + COMPLETENESS_MESSAGE_PART2;
        JOptionPane.showMessageDialog(progressIndicator.getParentComponent(),
                message, "Ошибка!", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The flag only picks the adjective in the text; the result is true only when OK is pressed.
     */
    private boolean showNotOriginalFormImportMessage(IPensFileParser form, boolean isNullForm) {
        return JOptionPane.showConfirmDialog(progressIndicator.getParentComponent(),
                "Для импорта выбран " + (isNullForm ? "нулевой" : "корректирующий")
                        + " документ с формой " + getFormType(form) + " за отчетный период "
                        + form.getPeriodRSV() + '\n'
                        + "Вы уверены, что необходимо отправить выбранный документ, без индивидуальных сведений?", "Внимание", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }

    /**
     * Calculations are original when the correction number is "0", "00" or "000", e.g. "01" is a
     * correction. Other forms are original when their record-type field equals "ИСХОДНАЯ" in any
     * case. A null field throws.
     */
    private boolean isOriginalForm(IPensFileParser form) {
        if (Arrays.asList(RSV_FORMS).contains(form.getTypeSved())) {
            String num = form.getCorrectionsNumber();
            return (num.equals("0") || num.equals("00") || num.equals("000"));
        }
        return (form.getTypeSZV().toUpperCase().equals("ИСХОДНАЯ") ? true : false);
    }

    /**
     * Error for an old-form calculation with a 2012 or later period, shown read-only in a scroll
     * pane of the same size as the HTML prompt.
     */
    private void show2012Message() {
        String message = "Для импорта выбран документ по старой форме РСВ-1!\n"
                + "Согласно Приказу Минздравсоцразвития России от 15 марта 2012 года №232н \n"
                + "\"Об утверждении формы расчета по начисленным и уплаченным страховым взносам на обязательное пенсионное страхование в Пенсионный фонд Российской Федерации, "
                + "страховым взносам на обязательное медицинское страхование в Федеральный фонд обязательного медицинского страхования плательщиками страховых взносов, "
                + "производящими выплаты и иные вознаграждения физическим лицам, и порядка ее заполнения», "
                + "начиная с 1 квартала 2012 года используется новая форма документа РСВ-1.\"\n";
        JTextPane jTextPane = new JTextPane();
        jTextPane.setContentType("text/html");
        jTextPane.setText(message);
        jTextPane.setEditable(false);
        JScrollPane jScrollPane = new JScrollPane(jTextPane);
        jScrollPane.setPreferredSize(new Dimension(550, 200));
        JOptionPane.showMessageDialog(progressIndicator.getParentComponent(),
                jScrollPane, "Ошибка!", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Opens a link in the system browser only on ACTIVATED events, so hovering does nothing. A
     * DesktopException is logged and the dialog stays open.
     */
    private class HTMLListener implements HyperlinkListener {

        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    Desktop.browse(e.getURL());
                } catch (DesktopException e1) {
                    Log.error(e1.toString());
                }
            }
        }
    }
}
