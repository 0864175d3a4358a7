package com.galnodex.datamobile.common.obj;

/**
 * Флаги изменений на сервере (ответ IsNewData) и итог загрузки шапок документов.
 * Флаг, которого нет в ответе, остаётся false.
 */
public class IsNewData {
    // Очистить таблицу перед загрузкой
    public boolean needClearArts;
    public boolean needClearEgaisArts;
    public boolean needClearCells;
    public boolean needClearTemplates;
    public boolean needClearTemplatesEgaisOpt;
    public boolean needClearUsers;
    public boolean needClearDocs;
    public boolean needClearClients;
    public boolean needClearUnits;
    public boolean needClearWarehouses;
    public boolean needClearEgaisMarks;
    public boolean needClearDocSteps;

    // Есть новые данные
    public boolean hasNewArts;
    public boolean hasNewEgaisArts;
    public boolean hasNewCells;
    public boolean hasNewTemplates;
    public boolean hasNewTemplatesEgaisOpt;
    public boolean hasNewUsers;
    public boolean hasNewDocs;
    public boolean hasNewClients;
    public boolean hasNewUnits;
    public boolean hasNewWarehouses;
    public boolean hasNewEgaisMarks;
    public boolean hasNewDocSteps;

    // Сервер просит забрать файлы с FTP
    public boolean needCheckFTP;

    // Итог загрузки шапок документов
    public boolean wasAddedDocs;
    public boolean wasUpdatedDocs;
    public boolean wasDeletedDocs;
    public boolean hasImportant;
}
