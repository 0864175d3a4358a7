package com.galnodex.datamobile.common;
import android.database.sqlite.SQLiteDatabase;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.LogHelper;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.BaseDocument;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.DocEgaisOpt;
import com.galnodex.datamobile.common.obj.EgaisArt;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.SelectedArt;
import com.galnodex.datamobile.common.obj.Template;
import com.galnodex.datamobile.common.utils.UtilsNew;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers that pull-parse server XML answers into document rows, articles and EGAIS items,
 * and write them to the local database.
 */
public class LoadHelper {

	/**
	 * Synchronized on the class, so two imports never interleave their delete and inserts. Rows of
	 * this document with no collected quantity are deleted first, then each DMDocRow is inserted
	 * through insertTask. A null stream changes nothing. A failure part way keeps the delete and
	 * the rows inserted so far, and is only printed.
	 */
	public synchronized static void getDocRowsFromServer(BaseDocument baseDoc, InputStream inputStream, String table, List<SelectedArt> selectedArts) {		
		if(inputStream != null) {
			try{
				SQLiteDatabase db = SQLiteDB.getInstance();
				SelectedArt selectedArt = null;
				db.rawQuery("PRAGMA count_changes=false", null);
				SQLiteDatabase db1 = SQLiteDB.getInstance();
				db1.rawQuery("PRAGMA synchronous=OFF", null);

				// Rows that already have a collected quantity survive the reload. Only the
				// document id is bound; the table name goes into the SQL text as given.
				String sql = "Delete from " + table + " where docID = ?" + " AND IFNULL(selectedQty,0) = 0"; // убираем все записи без собранного количества
				SQLiteDB.getInstance().execSQL(sql, new Object[]{baseDoc.getOutID()});

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();

							// Child tags must sit inside a DMDocRow. Before the first one
							// selectedArt is null, and the whole parse stops in the catch.
							if (name.equals("DMDocRow")) {
								selectedArt = new SelectedArt();
								selectedArt.setTable(table);
							} else if (name.equals("DMBarcode")) {
								selectedArt.getBarcode().Barcode = parser.nextText();
							} else if (name.equals("DMSN")) {
								selectedArt.setSn(parser.nextText().trim());
							} else if (name.equals("DMArtID")) {
								selectedArt.getArt().setId(parser.nextText().trim());
							} else if (name.equals("DMQuant")) {
								selectedArt.setQty(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMLimit")) {
								selectedArt.setLimitQty(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMCell")) {
								selectedArt.getCell().setBarcode(parser.nextText().trim());
							} else if (name.equals("DMComment")) {
								selectedArt.setTaskComment(parser.nextText().trim());
							} else if (name.equals("DMPDFBarcode")) {
								String text = parser.nextText().trim();

								// The PDF barcode always goes to the EGAIS part. It is copied to
								// the marking code only for Template-based documents with marking
								// enabled.
								if (baseDoc.getBaseTemplate().getClass().isAssignableFrom(Template.class) && ((Template) baseDoc.getBaseTemplate()).getMarkingSettings().isMarkingsDoc()) {
									selectedArt.getKiz().setFullBarcode(text);
								}
								selectedArt.getEgaisArt().setPdfBarcode(text);
							} else if (name.equals("DMPackID")) {
								selectedArt.setPack(parser.nextText().trim());
							} else if (name.equals("DMBoxPackID")) {
								selectedArt.setBoxPack(parser.nextText().trim());
							} else if (name.equals("DMPalletID")) {
								selectedArt.setPallet(parser.nextText().trim());
							} else if (name.equals("DMPrice")) {
								selectedArt.setPrice(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMWeightTask")) {
								// Unlike the fields above, an unparsable weight tolerance throws,
								// which ends the import for all remaining rows.
								selectedArt.setArtTolerance(Float.parseFloat(parser.nextText().trim()));
							}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							if (name.equals("DMDocRow")) {
								// переносим признак завершения из уже имеющейся строки задания
								for (SelectedArt art : selectedArts) {
									// The finished flag comes from the first existing row with the
									// same art id and PDF barcode. A row with no match keeps the
									// default of a new SelectedArt.
									if (art.getArt().getId().equals(selectedArt.getArt().getId()) && art.getEgaisArt().getPdfBarcode().equals(selectedArt.getEgaisArt().getPdfBarcode())) {
										selectedArt.getArt().setFinished(art.getArt().isFinished());
										break;
									}
								}
								// Inserted at the closing tag so that every child field is already
								// set.
								baseDoc.insertTask(selectedArt);
							}

							break;
					}

					intEventType = parser.next();
				}

			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	public static void loadDocEgaisRows(InputStream inputStream) {
		if(inputStream != null) {
			try{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:{
							name = parser.getName();
							if (name.equals("DMArtEgais")) {
								EgaisArt item = parseEgaisArtItem(parser, name);
								if(item != null){
									// Demo licence cap, checked before each insert. Once the
									// stored count exceeds 5, the rest of the stream is dropped
									// and items already written stay. With 5 stored, one more is
									// inserted, making 6, and the next item stops the load.
									if(DMLicType.INSTANCE.getDM_DEMO() && EgaisArt.Companion.getQtyInDB() > 5) {
										AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_demo_egais_arts));
										return;
									}

									item.insertOrUpdate();
								}

							}
							break;
						}

						case XmlPullParser.END_TAG:
							name = parser.getName();
							break;
					}

					intEventType = parser.next();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error) + "\r\n" + e);
			}
		}
	}

	/**
	 * True only if some <return> element's trimmed text is exactly "true". A later "false" does
	 * not reset it. A null stream or any error gives false.
	 */
	public static boolean getResponseQuery(InputStream inputStream) {
		if(inputStream != null) {
			try{

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);
				boolean result = false;
				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (name != null & name.equals("return")){
								if (parser.nextText().trim().equals("true")) {
										result = true;
									}
								}
							break;
						}
						intEventType = parser.next();
				}
				return result;
			} catch (Exception e) {
			}
		}
		return false;
	}



	/**
	 * Returns at the first closing </Art>, with price 0 and the updated flag set. Null if the
	 * stream is null, no </Art> is found, or parsing fails.
	 */
	public static Art loadNewArtFromServer(InputStream inputStream) {
		if(inputStream != null) {
			try{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				Art art = new Art();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (name != null & name.equals("Art")) {
							} else if (name != null & name.equals("DMArtName")) {
								art.setName(parser.nextText().trim());
							}
							else if (name != null & name.equals("DMArtID")) {
								art.setId(parser.nextText().trim());
							}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							if (name != null & name.equals("Art")){
								art.setPrice(0);
								art.setUpdated(true);
								return art;
							}
							break;
					}
					intEventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Each DMArtQueryItem becomes one entry with selected quantity 0. The result is empty when no
	 * items are present, and null on a null stream or an error. With useEgais the name and id are
	 * copied to the EGAIS part as well.
	 */
	public static ArrayList<SelectedArt> loadOnArtScan(InputStream inputStream,  String barcode, boolean useEgais) {
		if (inputStream != null) {
			try {
				ArrayList<SelectedArt> selectedArts = new ArrayList<>();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader isr = new InputStreamReader(inputStream);
				parser.setInput(isr);

				int intEventType = parser.getEventType();
				// Placeholder so tags before the first item do not fail. It is never added,
				// because only a closing DMArtQueryItem adds an entry.
				SelectedArt selectedArt = new SelectedArt();
				selectedArt.setSelectedQty(0);
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (name.equals("DMArtQueryItem")) {
								selectedArt = new SelectedArt();
								selectedArt.setSelectedQty(0);
							} else if (name.equals("DMArtName")) {
								String artName = parser.nextText().trim();
								if (useEgais)
									selectedArt.getEgaisArt().setName(artName);
								selectedArt.getArt().setName(artName);
							} else if (name.equals("DMArtID")) {
								String artId = parser.nextText().trim();
								if (useEgais)
									selectedArt.getEgaisArt().setId(artId);
								selectedArt.getArt().setId(artId);
							} else if (name.equals("DMMarkType")) {
								selectedArt.getArt().setMarkType(Enums.MarkType.getByValue(CommonExtKt.toIntSafety(parser.nextText().trim())));
							} else if (name.equals("DMArtPrice")) {
								selectedArt.getArt().setPrice(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMArtDiscountPrice")) {
								selectedArt.getArt().setPriceDiscount(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMArtAttr1")) {
								selectedArt.getArt().setAttr1(parser.nextText().trim());
							} else if (name.equals("DMArtAttr2")) {
								selectedArt.getArt().setAttr2(parser.nextText().trim());
							} else if (name.equals("DMArtAttr3")) {
								selectedArt.getArt().setAttr3(parser.nextText().trim());
							} else if (name.equals("DMArtAttr4")) {
								selectedArt.getArt().setAttr4(parser.nextText().trim());
							} else if (name.equals("DMArtAttr5")) {
								selectedArt.getArt().setAttr5(parser.nextText().trim());
							} else if (name.equals("DMArtAttr6")) {
								selectedArt.getArt().setAttr6(parser.nextText().trim());
							} else if (name.equals("DMArtAttr7")) {
								selectedArt.getArt().setAttr7(parser.nextText().trim());
							} else if (name.equals("DMArtAttr8")) {
								selectedArt.getArt().setAttr8(parser.nextText().trim());
							} else if (name.equals("DMArtAttr9")) {
								selectedArt.getArt().setAttr9(parser.nextText().trim());
							} else if (name.equals("DMArtAttr10")) {
								selectedArt.getArt().setAttr10(parser.nextText().trim());
							} else if (name.equals("DMMeasureType")) {
								selectedArt.getArt().setMeasureType(Enums.MeasureType.getByCode(CommonExtKt.toIntSafety(parser.nextText().trim())));
							} else if (name.equals("DMMeasureName")) {
								selectedArt.getBarcode().Name = parser.nextText().trim();
							} else if (name.equals("DMMeasureK")) {
								// An unparsable factor falls back to 1, with a toast, and parsing
								// goes on.
								try {
									selectedArt.getBarcode().Quant = Float.parseFloat(parser.nextText().trim());
								}
								catch (Exception exp){
									selectedArt.getBarcode().Quant = 1;
									AlertInstruments.Companion.getInstance().showToast(exp + "");
								}
							} else if (name.equals("DMBarcodeUseSN")) {
								selectedArt.getBarcode().useSN = CommonExtKt.toIntSafety(parser.nextText().trim(), true);
							} else if (name.equals("DMTaskQnt")) {
								String text = parser.nextText().trim();
								// An unparsable task or limit quantity becomes 0, with a toast,
								// and parsing goes on.
								try {
									selectedArt.setTaskQty(Float.parseFloat(text));
								}
								catch (Exception exp){
									selectedArt.setTaskQty(0);
									AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_parse_value) + " DMTaskQnt");
									exp.printStackTrace();
								}
							} else if (name.equals("DMLimitQnt")) {
								String text = parser.nextText().trim();
								try {
									selectedArt.setLimitQty(Float.parseFloat(text));
								}
								catch (Exception exp){
									selectedArt.setLimitQty(0);
									AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_parse_value) + " DMLimitQnt");
									exp.printStackTrace();
								}
							} else if (name.equals("DMUseSN")) {
								selectedArt.getArt().setUseSN(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
							}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							if (name.equals("DMArtQueryItem")) {
								// Every item carries the scanned barcode, and its art id when an
								// art is present.
								selectedArt.getBarcode().FullBarcode = barcode;
								if (selectedArt.getArt() != null)
									selectedArt.getBarcode().ArtID = selectedArt.getArt().getId();
								selectedArts.add(selectedArt);
								break;
							}
					}
					intEventType = parser.next();
				}
				return selectedArts;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Defaults: kizIds 2 and restPack false, so with EGAIS the pallet code goes to the pack.
	 */
	public static ArrayList<SelectedArt> loadOnPalletScan(InputStream inputStream,  String strPallet, boolean useEgais) {
		return loadOnPalletScan(inputStream, strPallet, useEgais, 2, false);
	}

	/**
	 * Where strPallet lands: without EGAIS it always goes to the pack. With EGAIS and restPack it
	 * is not stored at all. With EGAIS and kizIds 1 or 3 it goes to the box pack, otherwise to the
	 * pack. restPack is unboxed only when useEgais is set, so a null there ends the parse and
	 * returns null.
	 */
	public static ArrayList<SelectedArt> loadOnPalletScan(InputStream inputStream,  String strPallet, boolean useEgais, int kizIds, Boolean restPack) {

		if(inputStream != null) {
			try{
				ArrayList<SelectedArt> selectedArts = new ArrayList<>();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (name.equals("DMArtQueryItemUPL")) {
								SelectedArt selectedArt = parseArtQueryItemUPL(parser,  name, useEgais);
								if(selectedArt != null){
									if (useEgais) {
										if(!restPack) {
											if(kizIds == 1 || kizIds == 3)
												selectedArt.setBoxPack(strPallet);
											else
												selectedArt.setPack(strPallet);
										}
									}
									else
										selectedArt.setPack(strPallet);

									selectedArt.setPalletArt(true);

									selectedArts.add(selectedArt);
								}
							}
							break;

						case XmlPullParser.END_TAG:
							name = parser.getName();
							break;
					}

					intEventType = parser.next();
				}
				return selectedArts;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the group row ids of rows actually inserted, where an insert returning -1 adds
	 * nothing. Never returns null: an error ends parsing but keeps the ids collected so far.
	 */
	public static ArrayList<String> loadGetNewGroupDocRows(InputStream inputStream, Doc doc) {
		boolean bLoaded = false;
		ArrayList<String> rowIds = new ArrayList<>();
		try {
			if (inputStream != null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG: {
							name = parser.getName();
							if (name.equals("DMDocRow")) {
								SelectedArt docRec = parseDocRecItem(parser, name);
								if (docRec != null) {
									// Set before the insert, so the sound plays even when every
									// insert returned -1.
									bLoaded = true;
									docRec.setSend(true);
									// A row typed "Select" goes to DocSelectLog; any other type
									// goes to DocInsertLog.
									docRec.setTable(docRec.getTable().equals("Select") ? "DocSelectLog" : "DocInsertLog");
									docRec.setUsername("OutUser");
									// A negative quantity with a PDF barcode is stored as a
									// deletion, and only if its group id is not yet present. An
									// error here skips just this row, while an error in the other
									// branch ends the parse.
									if (docRec.getQty() < 0 && !CommonExtKt.javaNullOrEmpty(docRec.getEgaisArt().getPdfBarcode())) {
										docRec.setDeleted(true);
										try {
											int i = Doc.Companion.insertGroupLogIfGrouIdNotExist(docRec, doc.getOutID(), doc.getTemplate().getUseEgais());
											if (i != -1)
												rowIds.add(docRec.getOutGroupRowId());
										}
										catch (Exception exp){
											exp.printStackTrace();
										}
									} else {
										int i = Doc.Companion.insertGroupLog(docRec, doc.getOutID(), doc.getTemplate().getUseEgais());
										if (i != -1)
											rowIds.add(docRec.getOutGroupRowId());
									}
								}
							}
							break;
						}
					}
					intEventType = parser.next();
				}
				if (bLoaded) {
					SoundInstruments.Companion.getInstance().play(Enums.SoundType.MultiDocNewRows);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return rowIds;
	}

	/**
	 * Returns true on a null stream too; false only when parsing, a date or an update throws. The
	 * sound plays when at least one update reports a change.
	 */
	public static Boolean loadSelectedQtyGroupDocRows(InputStream inputStream, Doc doc) {
		boolean bLoaded = false;
		try {
			if (inputStream != null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				ArrayList<SelectedArt> docRecs = new ArrayList<>();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG: {
							name = parser.getName();
							if (name.equals("DMDocRow")) {
								SelectedArt docRec = parseDocRecItem(parser, name);

								if (docRec != null) {
									// Each row overwrites the last request date, so the date of
									// the last parsed row wins. The text is read in the device's
									// default time zone.
									doc.setGroupLastRequestDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(docRec.getDate()).getTime());
									docRec.setSend(true);
									docRec.setTable(docRec.getTable().equals("Select") ? "DocSelectTask" : "DocInsertTask");
									docRec.setUsername("OutUser");
									// Rows without an art id are not applied.
									if (!docRec.getArt().getId().isEmpty()) {
										docRecs.add(docRec);
										boolean result = Doc.Companion.updateSelectedQty(docRec, doc.getOutID(), doc.getTemplate().getUseEgais());
										if (result)
											bLoaded = true;
									}
								}
							}
							break;
						}
						case XmlPullParser.END_TAG:
							name = parser.getName();
							break;
					}
					intEventType = parser.next();
				}
				// Saved only after the stream reached its end. After an error the in-memory date
				// may have moved, but it is not written.
				doc.updateGroupLastRequestDate();
			}
			if(bLoaded)
				SoundInstruments.Companion.getInstance().play(Enums.SoundType.MultiDocNewRows);
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Every row goes to DocEgaisOptLog and is inserted only if its group id is new. Both outcomes
	 * are logged with the thread name.
	 */
	public static ArrayList<String> loadGetNewGroupDocRows_EGAIS(InputStream inputStream, DocEgaisOpt doc) {
		ArrayList<String> rowIds = new ArrayList<>();
		try {
			if (inputStream != null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG: {
							name = parser.getName();
							if (name.equals("DMDocRow")) {
								SelectedArt docRec = parseDocRecItem(parser, name);
								if (docRec != null) {
									docRec.setSend(true);
									docRec.setTable("DocEgaisOptLog");
									docRec.setUsername("OutUser");
									int i = DocEgaisOpt.Companion.insertGroupLogIfGrouIdNotExist(docRec, doc.getOutID());
									if(i != -1) {
										rowIds.add(docRec.getOutGroupRowId());
										LogHelper.INSTANCE.writeGroupWorkLog("Записываю строку с groud_ID" + docRec.getOutGroupRowId() + " в потоке " + Thread.currentThread().getName());
									}
									else
										LogHelper.INSTANCE.writeGroupWorkLog("Строка с таким groupID была" + docRec.getOutGroupRowId() + " в потоке " + Thread.currentThread().getName());
								}
							}
							break;
						}
					}
					intEventType = parser.next();
				}
				// Unlike the non-EGAIS variant, the sound depends on at least one row actually
				// being inserted.
				if (rowIds.size() != 0) {
					SoundInstruments.Companion.getInstance().play(Enums.SoundType.MultiDocNewRows);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return rowIds;
	}
}
