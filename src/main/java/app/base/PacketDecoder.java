/*
 * Turns protobuf-encoded device packets into app-side objects or text. Each public decoder parses
 * one message type from a byte array with parseFrom, reads its fields, and copies selected values
 * into a model object from device.protocol. Most decoders then pass that object to
 * IntArrayText.toText and return the String; decodeInfo and decodeRealtime return the model object
 * itself. Messages that carry a oneof are dispatched on their case enum, and the enum numbers of
 * cases and kinds are often stored in the model as plain ints. No state is shared between calls
 * and no call order is required; a malformed packet makes parseFrom throw
 * InvalidProtocolBufferException, which each decoder catches and prints before returning null (an
 * empty string in decodeSimple, nothing in the void consumeTelemetry).
 */
package app.base;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import device.protocol.AlarmSettings;
import device.protocol.AnimIds;
import device.protocol.FileUpdateInfo;
import device.protocol.FlagConfig;
import device.protocol.HisRawData;
import device.protocol.HistoryRecord;
import device.protocol.RealTimeData;
import device.protocol.SingleValueParser;
import device.protocol.Triple;
import device.protocol.SleepSummary;
import device.protocol.SportRecord;
import device.protocol.SwimData;
import device.protocol.SwitchFlags;
import device.protocol.SwitchFlags2;
import device.protocol.TimeConverter;

import app.proto.ActionInfo;
import app.proto.CapabilityFlags;
import app.proto.ConfigMessage2;
import app.proto.ConfigFlag;
import app.proto.ConfigMessage;
import app.proto.Container;
import app.proto.CounterMessage;
import app.proto.DeviceInfo2;
import app.proto.Decision;
import app.proto.Envelope;
import app.proto.FeatureFlags;
import app.proto.IdListMessage;
import app.proto.IdListResponse;
import app.proto.IntListMessage;
import app.proto.IntListMessage2;
import app.proto.IntValues;
import app.proto.ItemsMessage;
import app.proto.LabelPair;
import app.proto.LimitsMessage;
import app.proto.ListSummary;
import app.proto.MeasureInfo;
import app.proto.MeterInfo;
import app.proto.MeterSettings;
import app.proto.ModeMessage;
import app.proto.ModeMessage2;
import app.proto.ModeState;
import app.proto.ModeValue;
import app.proto.MotionStatus;
import app.proto.Operation2;
import app.proto.OptionsMessage;
import app.proto.Packet;
import app.proto.RealtimeData;
import app.proto.Range;
import app.proto.RectMessage;
import app.proto.ReplyMessage;
import app.proto.Reply;
import app.proto.RequestWrapper;
import app.proto.ResponseStatus;
import app.proto.ResponseWrapper;
import app.proto.ResultMessage;
import app.proto.ResultMessage2;
import app.proto.Response;
import app.proto.RtMode;
import app.proto.Sample;
import app.proto.Segment;
import app.proto.SegmentDetail;
import app.proto.SettingsMessage;
import app.proto.SizeMessage;
import app.proto.StateMessage;
import app.proto.StatsMessage;
import app.proto.StatusMessage;
import app.proto.SensorVector;
import app.proto.SyncFlag;
import app.proto.TimingMessage;
import app.proto.ToggleMessage;
import app.proto.ToggleMessage2;
import app.proto.WrapperMessage;
import app.proto.DataType2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import util.ByteCodec;
import util.Checksum;
import util.IntArrayText;

/**
 * 协议 protobuf 解析
 * */
public class PacketDecoder {

	/**
	 * Parses a ResultMessage and copies its title, name, kind, meta pair and two byte fields into
	 * a new AnimIds, returning that object rather than text. Both the payload and the data bytes
	 * pass through ByteCodec.toHex before they are stored.
	 */
	public static AnimIds decodeInfo(byte[] packet) {
		try {
			ResultMessage deviceInfo = ResultMessage.parseFrom(packet);
			String title = deviceInfo.getTitle();
			String name = deviceInfo.getName();
			int kind = deviceInfo.getKind().getNumber();
			byte[] payload = deviceInfo.getPayload().toByteArray();
			LabelPair meta = deviceInfo.getMeta();
			ByteString data = deviceInfo.getData();
			String metaName = meta.getName();
			String metaValue = meta.getValue();
			String dataString = ByteCodec.toHex(data.toByteArray());
			AnimIds info = new AnimIds();
			info.setTitle(title);
			info.setName(name);
			info.setKind(kind);
			// The kind's enum number indexes AnimIds.names directly, so a number outside that
			// array's bounds throws ArrayIndexOutOfBoundsException, which the catch below does not
			// handle because it only catches InvalidProtocolBufferException.
			info.setKindName(AnimIds.names[kind]);
			info.setPayload(ByteCodec.toHex(payload));
			info.setMetaName(metaName);
			info.setMetaValue(metaValue);
			info.setData(dataString);
			return info;
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Reached only after a parse failure; the success path returns from inside the try.
		return null;
	}

	/**
	 * Parses a SettingsMessage and returns text built from a SwitchFlags holding its seven boolean
	 * switches; only those booleans reach the result.
	 */
	public static String decodeStatus(byte[] packet) {
		try {
			SettingsMessage deviceBlueSetDevConf = SettingsMessage.parseFrom(packet);
			boolean enableAuto = deviceBlueSetDevConf.isEnableAuto();
			boolean enableVibrate = deviceBlueSetDevConf.isEnableVibrate();
			boolean enableCache = deviceBlueSetDevConf.isEnableCache();
			boolean enableSync = deviceBlueSetDevConf.isEnableSync();
			boolean enableSound = deviceBlueSetDevConf.isEnableSound();
			boolean enableNotify = deviceBlueSetDevConf.isEnableNotify();
			boolean enableLog = deviceBlueSetDevConf.isEnableLog();
			int retryCount = deviceBlueSetDevConf.getRetryCount();
			int minSize = deviceBlueSetDevConf.getMinSize();
			int pageSize = deviceBlueSetDevConf.getPageSize();
			int maxSize = deviceBlueSetDevConf.getMaxSize();
			// The setters are paired by position, not by name: vibrate goes to call, cache to
			// message, sync to heart, sound to sit, notify to roll and log to wrist. Changing a
			// pairing changes which switch the resulting text reports for that value.
			SwitchFlags switchFlags = new SwitchFlags();
			switchFlags.setAutoEnabled(enableAuto);
			switchFlags.setCallEnabled(enableVibrate);
			switchFlags.setMessageEnabled(enableCache);
			switchFlags.setHeartEnabled(enableSync);
			switchFlags.setSitEnabled(enableSound);
			switchFlags.setRollEnabled(enableNotify);
			switchFlags.setWristEnabled(enableLog);
			return IntArrayText.toText(switchFlags);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a RequestWrapper and dispatches on its request oneof. Only the OPERATION case
	 * produces output, wrapping the Decision's mode number in a SingleValueParser and converting
	 * it to text. The REQUEST case reads the MeterSettings values and logs enabledA but leaves
	 * data null, as does any other case.
	 */
	public static String decodeRequest(byte[] packet) {
		String data = null;
		try {
			RequestWrapper deviceSetBlueFunctionPara = RequestWrapper.parseFrom(packet);
			RequestWrapper.RequestCase deviceSetBlueFunctionParaCase = deviceSetBlueFunctionPara.getRequestCase();
			switch (deviceSetBlueFunctionParaCase) {
				case REQUEST:
					MeterSettings result = deviceSetBlueFunctionPara.getRequest();
					boolean enabledA = result.isEnabledA();
					boolean enabledB = result.isEnabledB();
					boolean enabledC = result.isEnabledC();
					int valueD = result.getValueD();
					int valueE = result.getValueE();
					int valueF = result.getValueF();
					int valueG = result.getValueG();
					int valueH = result.getValueH();
					Log.d("protobuf","   supportHandler   "+enabledA);
					break;
				case OPERATION:
					Decision deviceNotifyBlueEventType = deviceSetBlueFunctionPara.getOperation();
					// getNumber() yields the enum's number, so the output carries the raw number;
					// the id read on the next line is not included.
					int value = deviceNotifyBlueEventType.getMode().getNumber();
					int id = deviceNotifyBlueEventType.getId();
					Log.d("protobuf","   number   "+value);
					SingleValueParser on = new SingleValueParser();
					on.setValue(value);
					data = IntArrayText.toText(on);
					break;
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Parses a Response and switches on its data case. CONFIRM yields FlagConfig text whose count
	 * is the mode number and whose enabled flag is isActive; PARAMS reads the count but returns
	 * null, as does any other case or a parse failure.
	 */
	public static String decodeConfirm(byte[] packet) {
		String data = null;
		try {
			Response deviceGetBlueFunctionPara = Response.parseFrom(packet);
			Response.ResponseCase deviceGetBlueFunctionParaCase = deviceGetBlueFunctionPara.getDataCase();
			switch (deviceGetBlueFunctionParaCase) {
				case CONFIRM:
					ModeMessage2 deviceGetBlueFunction = deviceGetBlueFunctionPara.getConfirm();
					Operation2 value = deviceGetBlueFunction.getMode();
					boolean present = deviceGetBlueFunction.isActive();
					FlagConfig on = new FlagConfig();
					on.setEnabled(present);
					on.setCount(value.getNumber());
					data = IntArrayText.toText(on);
					break;
				case PARAMS:
					int errCodeNumber = deviceGetBlueFunctionPara.getParams().getCount();
					break;
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Parses a DeviceInfo2, takes its ActionInfo, and returns FlagConfig text with the action
	 * number as count and the flag as enabled.
	 */
	public static String decodeSummary (byte[] packet) {
		String data = null;
		try {
			DeviceInfo2 devicePublishNtf = DeviceInfo2.parseFrom(packet);
			int version = devicePublishNtf.getVersion();

			ActionInfo info = devicePublishNtf.getInfo();
			int action = info.getAction().getNumber();
			boolean flag = info.getFlag();
			FlagConfig on = new FlagConfig();
			on.setCount(action);
			on.setEnabled(flag);
			data = IntArrayText.toText(on);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Parses a Container and converts its ToggleMessage2 payload into FlagConfig text of action
	 * number and enabled flag. getPayloadCase is read, but the payload is converted whatever its
	 * value.
	 */
	public static String decodeReport(byte[] packet) {
		String data = null;
		try {
			Container devicePublishBlueEventType = Container.parseFrom(packet);
			int payloadCase = devicePublishBlueEventType.getPayloadCase();
			ToggleMessage2 payload = devicePublishBlueEventType.getPayload();
			int action = payload.getAction().getNumber();
			boolean enabled = payload.isEnabled();
			FlagConfig flagConfig = new FlagConfig();
			flagConfig.setCount(action);
			flagConfig.setEnabled(enabled);
			data = IntArrayText.toText(flagConfig);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Parses a FeatureFlags message and reads its mode, id count and nine booleans into locals.
	 * The method returns void, so on success callers receive nothing; a parse failure only prints
	 * its stack trace.
	 */
	public static void consumeTelemetry(byte[] packet) {
		try {
			FeatureFlags rawData = FeatureFlags.parseFrom(packet);
			int mode = rawData.getMode();
			int idsCount = rawData.getIdsCount();
			boolean soundEnabled = rawData.isRecordingEnabled();
			boolean musicEnabled = rawData.isPauseEnabled();
			boolean museMuteEnabled = rawData.isMuteEnabled();
			boolean loopEnabled = rawData.isLoopEnabled();
			boolean repeatEnabled = rawData.isRepeatEnabled();
			boolean shuffleEnabled = rawData.isShuffleEnabled();
			boolean vibrateEnabled = rawData.isSoundEnabled();
			boolean ledEnabled = rawData.isVibrationEnabled();
			boolean captureEnabled = rawData.isLightEnabled();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a StatusMessage and returns FlagConfig text built from the nested ModeMessage: its
	 * mode number becomes count and its enabled flag stays enabled. The top-level status and count
	 * do not reach the result.
	 */
	public static String decodeMetrics(byte[] packet) {
		String data = null;
		try {
			StatusMessage setRawData = StatusMessage.parseFrom(packet);
			int length = setRawData.getStatus();
			int count = setRawData.getCount();
			ModeMessage modeMessage = setRawData.getConfig();
			int operation = modeMessage.getMode().getNumber();
			boolean enable = modeMessage.isEnabled();
			FlagConfig deviceSettings = new FlagConfig();
			deviceSettings.setCount(operation);
			deviceSettings.setEnabled(enable);
			data = IntArrayText.toText(deviceSettings);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Parses a Reply and switches on its data case. Only CONFIRM sets data, putting the
	 * ConfigFlag's mode number and enabled flag into a FlagConfig; PARAMS reads the Range bounds
	 * and the id is read up front, but neither changes the null result.
	 */
	public static String decodeControl(byte[] packet) {
		String data = null;
		try {
			Reply deviceuserInfo = Reply.parseFrom(packet);
			Reply.ReplyCase deviceuserInfoCase = deviceuserInfo.getDataCase();
			int id = deviceuserInfo.getId();
			switch (deviceuserInfoCase) {
				case CONFIRM:
					ConfigFlag configVersion = deviceuserInfo.getConfirm();
					int operation = configVersion.getMode().getNumber();
					boolean enable = configVersion.isEnabled();
					FlagConfig deviceSettings = new FlagConfig();
					deviceSettings.setCount(operation);
					deviceSettings.setEnabled(enable);
					data = IntArrayText.toText(deviceSettings);
					break;
				case PARAMS:
					Range cmdId = deviceuserInfo.getParams();
					int value = cmdId.getLow();
					int extend = cmdId.getHigh();
					break;
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Parses a WrapperMessage and maps the four booleans of its CapabilityFlags onto a
	 * SwitchFlags2 in a fixed pairing: zoom to heart rate, auto focus to sleep, flash to alarm and
	 * hdr to find phone. The local names match neither side, so follow the getter and setter calls
	 * when changing a pairing.
	 */
	public static String decodeFlags(byte[] packet) {
		String data = null;
		try {
			WrapperMessage msg = WrapperMessage.parseFrom(packet);
			CapabilityFlags deviceRawFileInfo = msg.getConfig();
			boolean barometerEnabled = deviceRawFileInfo.isZoomEnabled();
			boolean magnetometerEnabled = deviceRawFileInfo.isAutoFocusEnabled();
			boolean altimeterEnabled = deviceRawFileInfo.isFlashEnabled();
			boolean gyroscopeEnabled = deviceRawFileInfo.isHdrEnabled();
			SwitchFlags2 setDeviceInfo = new SwitchFlags2();
			setDeviceInfo.setHeartRateOn(barometerEnabled);
			setDeviceInfo.setSleepOn(magnetometerEnabled);
			setDeviceInfo.setAlarmOn(altimeterEnabled);
			setDeviceInfo.setFindPhoneOn(gyroscopeEnabled);
			data = IntArrayText.toText(setDeviceInfo);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 实时数据
		 */
	public static RealTimeData decodeRealtime(byte[] packet) {
		// Dispatches on the data case of a RealtimeData message and fills one RealTimeData per
		// call, returning the object itself. In RT_DATA each optional section is guarded by its
		// has-check and sets its own presence flag along with its values, so an absent section
		// leaves its flag and fields as RealTimeData initialises them. An unlisted case or a parse
		// failure returns null.
		try {
			RealtimeData deviceSensorIndex = RealtimeData.parseFrom(packet);
			RealtimeData.DataCase deviceSensorIndexCase = deviceSensorIndex.getDataCase();
			RealTimeData realTimeData = new RealTimeData();
			switch (deviceSensorIndexCase) {
				case RT_DATA:
					ConfigMessage dataSensorIndex = deviceSensorIndex.getRtData();
					if (dataSensorIndex.hasToggle()){
						ToggleMessage batInfo = dataSensorIndex.getToggle();
						int count = batInfo.getCount();
						boolean enabled = batInfo.isEnabled();
						realTimeData.setBattery(true);
						realTimeData.setLevel(count);
						realTimeData.setCharging(enabled);
					}
					if (dataSensorIndex.hasSensorConfig()){
						//运动时间
						int motionData = dataSensorIndex.getSensorConfig().getNumber();
						realTimeData.setTime(true);
						realTimeData.setSeconds(motionData);
					}
					if (dataSensorIndex.hasLensConfig()){
						//步数 距离 卡路里
						TimingMessage motionData = dataSensorIndex.getLensConfig();
						// Divides the third value by ten in float arithmetic, because the cast
						// applies before the division: 1234 becomes 123.4 rather than the 123 an
						// int division would give.
						float calDataValue = (float) motionData.getThirdValue()*1.f/10;//卡路里
						int disData = motionData.getSecondValue();//距离
						int stepData = motionData.getFirstValue();//步数
						// This section reports itself through setHearth(true), although it carries
						// step, distance and calorie values.
						realTimeData.setHearth(true);
						realTimeData.setCalorie(calDataValue);
						realTimeData.setDistance(disData);
						realTimeData.setSteps(stepData);
					}
					if (dataSensorIndex.hasKeyType()){
						//按键状态
						int keyType = dataSensorIndex.getKeyType().getNumber();
						realTimeData.setKey(true);
						realTimeData.setKeyMode(keyType);
					}
					return realTimeData;
				case RT_STATE:
					ModeState realtimeState = deviceSensorIndex.getRtState();
					// The mapping crosses names: modeTwo feeds battery status, modeThree health
					// status, modeOne time status, and the RtMode number the mode status. No
					// presence flag is set in this case.
					ModeValue deviceRealtimeOperationFlag = realtimeState.getModeTwo();
					ModeValue deviceRealtimeHistoryFlag = realtimeState.getModeThree();
					ModeValue deviceRealtimeForceKeyFlag = realtimeState.getModeOne();
					RtMode realtimeControl = realtimeState.getMode();
					realTimeData.setBatteryStatus(deviceRealtimeOperationFlag.getValue());
					realTimeData.setHealthStatus(deviceRealtimeHistoryFlag.getValue());
					realTimeData.setTimeStatus(deviceRealtimeForceKeyFlag.getValue());
					realTimeData.setModeStatus(realtimeControl.getNumber());
					return realTimeData;
				case RT_SENSORDATA:
					IntListMessage2 sensorData = deviceSensorIndex.getRtSensorData();
					int deviceRealtimeSensorDataFlag = sensorData.getFlags();
					int deviceRealtimeSensorDataseconds = sensorData.getInfo().getNumber();
					int deviceRealtimeSensorDataSeq = sensorData.getCount();
					List<Integer> valuesList = sensorData.getValuesList();
					// Copies the boxed list into an int array of equal length; an empty list gives
					// a zero-length array.
					int[] sensorValue= new int[valuesList.size()];
					for (int i=0;i<valuesList.size();i++){
						sensorValue[i]= valuesList.get(i);
					}
					// Flags become the sensor type, the info enum number the sensor seconds, and
					// count the sensor seq.
					realTimeData.setSensorData(true);
					realTimeData.setSensorSeq(deviceRealtimeSensorDataSeq);
					realTimeData.setSensorType(deviceRealtimeSensorDataFlag);
					realTimeData.setSensorSeconds(deviceRealtimeSensorDataseconds);
					realTimeData.setSensorDataList(sensorValue);
					return realTimeData;
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 历史数据
	 * */
	public static String decodeHistory(byte[] packet){
		// Decodes a ResponseWrapper into text for one of three response cases. CONFIRM gives a
		// FlagConfig; HIS_DATA switches again on the inner Packet payload and builds one model per
		// kind (health, swim, RRI, PPG, ECG, GNSS); INDEX_TABLE builds a SleepSummary. STATUS, any
		// unlisted inner or outer case, and a parse failure all end in null. Most models store the
		// inner and outer case numbers, so the text shows which branch produced it.
		try {
			ResponseWrapper rawDeviceSensorData = ResponseWrapper.parseFrom(packet);
			// Read before dispatch, but only the INDEX_TABLE branch uses it.
			DataType2 dataType = rawDeviceSensorData.getStatus();
			ResponseWrapper.ResponseCase rawDeviceSensorDataCase = rawDeviceSensorData.getResponseCase();
			switch (rawDeviceSensorDataCase) {
				case CONFIRM:
					SyncFlag status = rawDeviceSensorData.getConfirm();
					int isUse = status.getKind().getNumber();
					boolean isDownNeed= status.isActive();
					FlagConfig cardStatus = new FlagConfig();
					cardStatus.setCount(isUse);
					cardStatus.setEnabled(isDownNeed);
					return IntArrayText.toText(cardStatus);
				case HIS_DATA:
					Packet hisDataPacket = rawDeviceSensorData.getHisData();
					// Shared by every inner branch, and stored as type, seq, year offset or count
					// depending on the model.
					int sequence = hisDataPacket.getSequence();
					Packet.PacketCase hisDataPacketCase = hisDataPacket.getPayloadCase();
					switch(hisDataPacketCase) {
						case HEALTH: //健康数据包
							StateMessage healthMsg = hisDataPacket.getHealth();
							// The start value is the enum number two levels down in the config;
							// the swim, RRI, PPG, ECG and GNSS branches obtain their start values
							// the same way.
							int startValue = healthMsg.getConfig().getConfig().getNumber();
							OptionsMessage itemsMessage = healthMsg.getZoneConfig();
							List<Integer> idsList = itemsMessage.getIdsList();
							boolean enabledOne	= itemsMessage.isEnabledOne();
							boolean enabledTwo	= itemsMessage.isEnabledTwo();
							SportRecord.DataSet2 dataSet = new SportRecord.DataSet2();
							dataSet.setValid(enabledTwo);
							dataSet.setReady(enabledOne);
							// toIntArray is called on the same DataSet2 to turn the boxed id list
							// into the values it stores.
							dataSet.setValues(dataSet.toIntArray(idsList));

							IntValues trackStepMode = healthMsg.getImageState2();
							int valueA						= trackStepMode.getValueA();
							int valueB			= trackStepMode.getValueB();
							int valueC						= trackStepMode.getValueC();
							int valueD		= trackStepMode.getValueD();
							int valueE		= trackStepMode.getValueE();

							SportRecord.SwitchSetting switchSetting = new SportRecord.SwitchSetting();
							switchSetting.setCallSwitch(valueA);
							switchSetting.setMessageSwitch(valueB);
							switchSetting.setHeartSwitch(valueC);
							switchSetting.setSitSwitch(valueD);
							switchSetting.setRollSwitch(valueE);

							LimitsMessage heartWarnData = healthMsg.getAudioState();
							int maxValue	= heartWarnData.getMaxValue();
							int minValue	= heartWarnData.getMinValue();
							int defaultValue= heartWarnData.getDefaultValue();
							// The limits map onto the interval as default to period, min to minute
							// and max to hour.
							SportRecord.Interval interval = new SportRecord.Interval();
							interval.setPeriod(defaultValue);
							interval.setMinute(minValue);
							interval.setHour(maxValue);

							SensorVector historyCollisionData = healthMsg.getZoneState();
							float sitData = historyCollisionData.getX();
							float standData = historyCollisionData.getY();
							float nonWearData = historyCollisionData.getZ();
							float turnLeft = historyCollisionData.getRoll();
							float turnRight = historyCollisionData.getPitch();
							// Pitch is stored as gyro X and roll as gyro Y.
							SportRecord.Sensors sensors = new SportRecord.Sensors();
							sensors.setAccelX(sitData);
							sensors.setAccelY(standData);
							sensors.setAccelZ(nonWearData);
							sensors.setGyroY(turnLeft);
							sensors.setGyroX(turnRight);

							StatsMessage targetData = healthMsg.getImageState();
							int calTarget = targetData.getSecondValue();
							int stepTarget = targetData.getFirstValue();
							int disTarget = targetData.getThirdValue();
							// The first value is the step goal, the second the calorie goal and
							// the third the distance goal, which differs from the order the
							// setters are called in.
							SportRecord.GoalSetting goal = new SportRecord.GoalSetting();
							goal.setCalorieGoal(calTarget);
							goal.setStepGoal(stepTarget);
							goal.setDistanceGoal(disTarget);

							MotionStatus auxData = healthMsg.getLensState();
							float pressData = auxData.getPressure();
							float humData = auxData.getHumidity();
							float tempData = auxData.getTemperature();
							float lightData = auxData.getBrightness();
							int screenData = auxData.getState().getNumber();
							float soundData = auxData.getNoise();
							float sunData = auxData.getLight();

							SportRecord.Calibration calibration = new SportRecord.Calibration();
							calibration.setScaleA(pressData);
							calibration.setScaleB(humData);
							calibration.setScaleC(tempData);
							calibration.setScaleD(lightData);
							calibration.setLevel(screenData);
							calibration.setOffsetF(soundData);
							calibration.setOffsetG(sunData);

							SportRecord sportData = new SportRecord();
							// Each of the six setters calls toCalendarFields(startValue) again and
							// takes index 0 through 5 in order; here the raw start value is used
							// without any time-zone shift, unlike rest time below.
							sportData.setSteps(sportData.toCalendarFields(startValue)[0]);
							sportData.setCalories(sportData.toCalendarFields(startValue)[1]);
							sportData.setDistance(sportData.toCalendarFields(startValue)[2]);

							sportData.setDuration(sportData.toCalendarFields(startValue)[3]);
							sportData.setHeartRate(sportData.toCalendarFields(startValue)[4]);
							sportData.setSleepTime(sportData.toCalendarFields(startValue)[5]);

							// Rest time is the start value minus the zone offset in seconds: with
							// getTimeZoneHours returning 8, 1000000 becomes 1000000 - 28800 =
							// 971200. The cast truncates any fractional part of the product.
							sportData.setRestTime(startValue - (int) (3600 * Checksum.getTimeZoneHours()));

							CounterMessage homeEnableData = healthMsg.getStateConfig();
							SportRecord.ReminderSetting reminderSetting = new SportRecord.ReminderSetting();
							// The third value becomes end hour, the second enabled and the first
							// start hour.
							reminderSetting.setEndHour(homeEnableData.getThirdValue());
							reminderSetting.setEnabled(homeEnableData.getSecondValue());
							reminderSetting.setStartHour(homeEnableData.getFirstValue());

							MeasureInfo step = healthMsg.getExtraConfig();
							SportRecord.TimeRange timeRange = new SportRecord.TimeRange();
							// The measure type number becomes the range start, raw low the step
							// and raw high the end.
							timeRange.setStart(step.getMeasureType().getNumber());
							timeRange.setStep(step.getRawLow());
							timeRange.setEnd(step.getRawHigh());

							sportData.setType(sequence);
							sportData.setDataSet(dataSet);
							sportData.setInterval(interval);
							sportData.setSwitches(switchSetting);
							sportData.setSensors(sensors);
							sportData.setGoal(goal);
							sportData.setCalibration(calibration);
							sportData.setReminder(reminderSetting);
							sportData.setTimeRange(timeRange);

							// The inner payload case number is stored as data type and the outer
							// response case number as data case.
							sportData.setDataType(hisDataPacketCase.getNumber());
							sportData.setDataCase(rawDeviceSensorDataCase.getNumber());

							return IntArrayText.toText(sportData);
						case STATUS:
							// A STATUS packet only logs its status number under the tag "hisdata"
							// and produces no text.
							Log.e("hisdata",hisDataPacket.getStatus().getNumber()+"");
							return null;
						case SWIM:
							ListSummary swimPacket = hisDataPacket.getSwim();
							// Swim start time is shifted to local time only for the date split
							// below, while setWeek receives the unshifted value.
							int swimStartUlUTC = swimPacket.getHeader().getConfig().getNumber();

							//按本地时区拆分为年月日时分秒
							int[] mSwimDataTime = Checksum.splitDateTime(swimStartUlUTC - (int) (3600 * Checksum.getTimeZoneHours()));
							// The indices 0 to 5 of the split fill year, month, day, hour, minute
							// and second in that order.
							SwimData mSwimDataInfo = new SwimData();
							mSwimDataInfo.setYear(mSwimDataTime[0]);
							mSwimDataInfo.setMonth(mSwimDataTime[1]);
							mSwimDataInfo.setDay(mSwimDataTime[2]);
							mSwimDataInfo.setHour(mSwimDataTime[3]);
							mSwimDataInfo.setMinute(mSwimDataTime[4]);
							mSwimDataInfo.setSecond(mSwimDataTime[5]);

							mSwimDataInfo.setWeek(swimStartUlUTC);
							mSwimDataInfo.setSeq(sequence);
							List<Sample> first = swimPacket.getFirstItemsList();
							List<Sample> second = swimPacket.getSecondItemsList();

							// In this branch the inner case number is stored as type and the outer
							// case number as version.
							mSwimDataInfo.setType(hisDataPacketCase.getNumber());
							mSwimDataInfo.setVersion(rawDeviceSensorDataCase.getNumber());

							// First items become the acc/gyro list and second items the mag list,
							// each converted entry by entry.
							List<Triple> firstOne = convertEntries(first);
							mSwimDataInfo.setAccGyroDataList(firstOne);
							List<Triple> firstTwo = convertEntries(second);
							mSwimDataInfo.setMagDataList(firstTwo);

							return IntArrayText.toText(mSwimDataInfo);
						case RRI:
							IdListResponse rriPacket = hisDataPacket.getRri();
							int rriStartUlUTC = rriPacket.getHeader().getConfig().getNumber();
							HisRawData hisRriData = new HisRawData();

							// The RRI start time goes to toCalendarFields without any zone shift,
							// and that call is repeated for each of the six date fields.
							hisRriData.setYear(hisRriData.toCalendarFields(rriStartUlUTC)[0]);
							hisRriData.setMonth(hisRriData.toCalendarFields(rriStartUlUTC)[1]);
							hisRriData.setDay(hisRriData.toCalendarFields(rriStartUlUTC)[2]);

							hisRriData.setHour(hisRriData.toCalendarFields(rriStartUlUTC)[3]);
							hisRriData.setMinute(hisRriData.toCalendarFields(rriStartUlUTC)[4]);
							hisRriData.setSecond(hisRriData.toCalendarFields(rriStartUlUTC)[5]);

							List<Integer> rriList = rriPacket.getIdsList();
							hisRriData.setRawData(rriList);
							hisRriData.setDataType(hisDataPacketCase.getNumber());
							hisRriData.setDataCase(rawDeviceSensorDataCase.getNumber());
							hisRriData.setSeq(sequence);
							return IntArrayText.toText(hisRriData);
						case PPG:
							IdListMessage ppgPacket = hisDataPacket.getPpg();
							int ppgStartUlUTC = ppgPacket.getHeader().getConfig().getNumber();
							List<Integer> ppgList = ppgPacket.getIdsList();

							// PPG values go into setHolidays, while the ECG branch puts its values
							// into setWeekdays on the same type; the six toDateParts indices fill
							// minute, second, zone offset, day of month, day of week and week of
							// year in that order.
							TimeConverter hisPpgData = new TimeConverter();
							hisPpgData.setHolidays(ppgList);

							hisPpgData.setMinute(hisPpgData.toDateParts(ppgStartUlUTC)[0]);
							hisPpgData.setSecond(hisPpgData.toDateParts(ppgStartUlUTC)[1]);
							hisPpgData.setTimeZoneOffset(hisPpgData.toDateParts(ppgStartUlUTC)[2]);

							hisPpgData.setDayOfMonth(hisPpgData.toDateParts(ppgStartUlUTC)[3]);
							hisPpgData.setDayOfWeek(hisPpgData.toDateParts(ppgStartUlUTC)[4]);
							hisPpgData.setWeekOfYear(hisPpgData.toDateParts(ppgStartUlUTC)[5]);

							// The inner case number becomes the primary id, the outer case the
							// secondary id and the sequence the year offset.
							hisPpgData.setPrimaryId(hisDataPacketCase.getNumber());
							hisPpgData.setSecondaryId(rawDeviceSensorDataCase.getNumber());
							hisPpgData.setYearOffset(sequence);
							return IntArrayText.toText(hisPpgData);
						case ECG:
							IntListMessage ecgPacket = hisDataPacket.getEcg();
							// ECG takes its start value from getConfig().getConfig() on the
							// message itself, not from a header.
							int ecgStartUlUTC = ecgPacket.getConfig().getConfig().getNumber();

							List<Integer> ecgList = ecgPacket.getValuesList();

							TimeConverter hisEcgData = new TimeConverter();
							hisEcgData.setWeekdays(ecgList);

							hisEcgData.setMinute(hisEcgData.toDateParts(ecgStartUlUTC)[0]);
							hisEcgData.setSecond(hisEcgData.toDateParts(ecgStartUlUTC)[1]);
							hisEcgData.setTimeZoneOffset(hisEcgData.toDateParts(ecgStartUlUTC)[2]);

							hisEcgData.setDayOfMonth(hisEcgData.toDateParts(ecgStartUlUTC)[3]);
							hisEcgData.setDayOfWeek(hisEcgData.toDateParts(ecgStartUlUTC)[4]);
							hisEcgData.setWeekOfYear(hisEcgData.toDateParts(ecgStartUlUTC)[5]);

							hisEcgData.setPrimaryId(hisDataPacketCase.getNumber());
							hisEcgData.setSecondaryId(rawDeviceSensorDataCase.getNumber());
							hisEcgData.setYearOffset(sequence);

							return IntArrayText.toText(hisEcgData);
						case GNSS:
							ItemsMessage gnssPacket = hisDataPacket.getGnss();
							List<HistoryRecord.Bounds> boundsArray = new ArrayList<>();

							// Count becomes version, the packet sequence becomes count, and the
							// zone-shifted timestamp becomes total on the HistoryRecord.
							int version  = gnssPacket.getCount();
							int timeStamp = gnssPacket.getConfig().getConfig().getNumber();
							// Shifts to local time the same way as rest time in the health branch.
							timeStamp = timeStamp - (int) (3600 * Checksum.getTimeZoneHours());

							List<RectMessage> boundsList = gnssPacket.getItemsList();
							// Each RectMessage becomes one Bounds in list order; an empty items
							// list gives an empty list rather than null.
							for(RectMessage boundData : boundsList){
								float bottom = boundData.getBottom();
								float top = boundData.getTop();
								float left = boundData.getLeft();
								float right = boundData.getRight();

								HistoryRecord.Bounds bounds = new HistoryRecord.Bounds();
								bounds.setBottom(bottom);
								bounds.setTop(top);
								bounds.setLeft(left);
								bounds.setRight(right);

								boundsArray.add(bounds);
							}
							HistoryRecord hisGnssData = new HistoryRecord();
							hisGnssData.setVersion(version);
							hisGnssData.setCount(sequence);
							hisGnssData.setTotal(timeStamp);
							hisGnssData.setItems(boundsArray);
							hisGnssData.setDataType(hisDataPacketCase.getNumber());
							hisGnssData.setDataCase(rawDeviceSensorDataCase.getNumber());
							return IntArrayText.toText(hisGnssData);
					}
					// An inner case without a branch breaks here and the method falls through to
					// return null.
					break;
				case INDEX_TABLE:
					// Each MeterInfo becomes one SleepSegment: count as start time, code as end
					// time and the detail number as type.
					List<MeterInfo> indexTableInfoList = rawDeviceSensorData.getIndexTable().getItemsList();
					List<SleepSummary.SleepSegment> mSleepDataItems;
					SleepSummary mSleepDataInfo = new SleepSummary();

					mSleepDataItems = new ArrayList<>();
					for (MeterInfo indexTableInfo : indexTableInfoList) {
						SleepSummary.SleepSegment sleepData = new SleepSummary.SleepSegment();
						sleepData.setStartTime(indexTableInfo.getCount());
						sleepData.setEndTime(indexTableInfo.getCode());
						sleepData.setType(indexTableInfo.getDetail().getNumber());
						mSleepDataItems.add(sleepData);
					}
					mSleepDataInfo.setSegments(mSleepDataItems);

					// These totals are not computed from the segments: total minutes take the
					// status enum number and deep minutes the outer case number.
					mSleepDataInfo.setTotalMinutes(dataType.getNumber());
					mSleepDataInfo.setDeepMinutes(rawDeviceSensorDataCase.getNumber());
					return IntArrayText.toText(mSleepDataInfo);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

		// Reached for unlisted outer or inner cases and after a parse failure.
		return null;
	}

	/**
	 * Decodes an Envelope by its payload case into text of a list of FileUpdateInfo entries. DESC
	 * yields one entry per present segment, up to five; INIT, DATA and EXIT each yield a
	 * single-entry list. Every entry's type is the payload case number; the default case and a
	 * parse failure give null.
	 */
	public static String decodeSession(byte[] msg){
		try {
			Envelope xtraUnion =Envelope.parseFrom(msg);;
			Envelope.PayloadCase payloadCase = xtraUnion.getPayloadCase();
			String data = null;
			switch (payloadCase) {
				case DESC:
					// The DESC case reads getAlert, and the mtu read here is copied into every
					// segment entry.
					ConfigMessage2 segmentSet = xtraUnion.getAlert();
					List<FileUpdateInfo> list0 = new ArrayList<>();
					int mtu = segmentSet.getMtu();
					// Segments are checked and added in fixed order, first to fifth, and absent
					// ones are skipped, so list positions do not identify slots: with only the
					// second and fourth present, the list holds two entries at indices 0 and 1.
					if (segmentSet.hasFirstSegment()) {
						list0.add(toSegment(segmentSet.getFirstSegment(), mtu, payloadCase.getNumber()));
					}
					if (segmentSet.hasSecondSegment()) {
						list0.add(toSegment(segmentSet.getSecondSegment(), mtu, payloadCase.getNumber()));
					}
					if (segmentSet.hasThirdSegment()) {
						list0.add(toSegment(segmentSet.getThirdSegment(), mtu, payloadCase.getNumber()));
					}
					if (segmentSet.hasFourthSegment()) {
						list0.add(toSegment(segmentSet.getFourthSegment(), mtu, payloadCase.getNumber()));
					}
					if (segmentSet.hasFifthSegment()) {
						list0.add(toSegment(segmentSet.getFifthSegment(), mtu, payloadCase.getNumber()));
					}
					data = IntArrayText.toText(list0);
					break;
				case INIT:
					ResultMessage2 mcuOTAInit_t = xtraUnion.getResult();
					int type =	mcuOTAInit_t.getSource().getNumber();
					int errCode = mcuOTAInit_t.getStatus().getNumber();
					// INIT records the source number as fuType and the status number as status.
					List<FileUpdateInfo> list1 = new LinkedList<>();
					FileUpdateInfo updateInfo1 = new FileUpdateInfo();
					updateInfo1.setType(payloadCase.getNumber());
					updateInfo1.setFuType(type);
					updateInfo1.setStatus(errCode);
					list1.add(updateInfo1);
					data = IntArrayText.toText(list1);
					break;
				case DATA:
					ResponseStatus mcuOTASuspend_t = xtraUnion.getPing();
					int type2 =	mcuOTASuspend_t.getType().getNumber();
					int errCode2 = mcuOTASuspend_t.getCode().getNumber();
					int length2 = mcuOTASuspend_t.getLength();
					int offset2 = mcuOTASuspend_t.getOffset();
					FileUpdateInfo updateInfo = new FileUpdateInfo();
					List<FileUpdateInfo> list2 = new LinkedList<>();
					updateInfo.setType(payloadCase.getNumber());
					updateInfo.setFuType(type2);
					updateInfo.setStatus(errCode2);
					// In DATA the length is stored as file offset and the offset as crc-at-offset.
					updateInfo.setFileOffset(length2);
					updateInfo.setCrc32AtOffset(offset2);
					list2.add(updateInfo);
					data = IntArrayText.toText(list2);
					break;
				case EXIT:
					ReplyMessage mcuOTAResume_t = xtraUnion.getReport();
					int type3 =	mcuOTAResume_t.getType().getNumber();
					int errCode3 = mcuOTAResume_t.getCode().getNumber();
					// EXIT flattens the segment header and its detail into one entry; unlike
					// toSegment it sets no mtu and takes fuType from the reply type, not from the
					// detail type.
					Segment header = mcuOTAResume_t.getHeader();
					boolean valid = header.isValid();
					int maxSize3 = header.getMaxSize();
					SegmentDetail mcuOTAFileInfo_t = header.getDetail();
					String name = mcuOTAFileInfo_t.getName();
					int size = mcuOTAFileInfo_t.getSize();
					int crc32 = mcuOTAFileInfo_t.getCrc32();
					int offset = mcuOTAFileInfo_t.getOffset();
					int crc32AtOffset = mcuOTAFileInfo_t.getCrc32AtOffset();

					List<FileUpdateInfo> list3 = new LinkedList<>();
					FileUpdateInfo updateInfo3 = new FileUpdateInfo();
					updateInfo3.setType(payloadCase.getNumber());
					updateInfo3.setFuType(type3);
					updateInfo3.setStatus(errCode3);
					updateInfo3.setMaxSize(maxSize3);
					updateInfo3.setValid(valid);
					updateInfo3.setFileName(name);
					updateInfo3.setFileSize(size);
					updateInfo3.setFileCrc32(crc32);
					updateInfo3.setFileOffset(offset);
					updateInfo3.setCrc32AtOffset(crc32AtOffset);
					list3.add(updateInfo3);
					data = IntArrayText.toText(list3);
					break;
				default:break;
			}
			// Stays null for the default case.
			return data;
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a SizeMessage into AlarmSettings: width first, height second, format third and
	 * quality fourth. data starts as an empty string, so a parse failure returns that string
	 * instead of null.
	 */
	public static String decodeSimple(byte[] packet) {
		String data = "";
		try {
			SizeMessage deviceRawCommonDataYuvSize = SizeMessage.parseFrom(packet);
			int width = deviceRawCommonDataYuvSize.getWidthValue();
			int height = deviceRawCommonDataYuvSize.getHeightValue();
			int targetKbps = deviceRawCommonDataYuvSize.getQuality();
			int fps = deviceRawCommonDataYuvSize.getFormatValue();

			AlarmSettings setting = new AlarmSettings();
			setting.setSecond(height);
			setting.setFourth(targetKbps);
			setting.setThird(fps);
			setting.setFirst(width);
			data = IntArrayText.toText(setting);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Flattens one Segment and its SegmentDetail into a FileUpdateInfo. The second argument, named
	 * type, is stored as mtu; the third, the envelope case number, is stored as type; fuType comes
	 * from the detail's type number.
	 */
	private static FileUpdateInfo toSegment(Segment header, int type, int bType) {
		int maxSize = header.getMaxSize();
		boolean valid = header.isValid();
		SegmentDetail mcuOTAFileInfo_t = header.getDetail();
		int type1 = mcuOTAFileInfo_t.getType().getNumber();
		String name = mcuOTAFileInfo_t.getName();
		int size = mcuOTAFileInfo_t.getSize();
		int crc32 = mcuOTAFileInfo_t.getCrc32();
		int offset = mcuOTAFileInfo_t.getOffset();
		int crc32AtOffset = mcuOTAFileInfo_t.getCrc32AtOffset();
		FileUpdateInfo updateInfo = new FileUpdateInfo();
		updateInfo.setType(bType);
		updateInfo.setMtu(type);
		updateInfo.setMaxSize(maxSize);
		updateInfo.setValid(valid);
		updateInfo.setFuType(type1);
		updateInfo.setFileName(name);
		updateInfo.setFileSize(size);
		updateInfo.setFileCrc32(crc32);
		updateInfo.setFileOffset(offset);
		updateInfo.setCrc32AtOffset(crc32AtOffset);
		return updateInfo;
	}

	/**
	 * Copies each Sample's three values into a new Triple in list order; an empty input gives an
	 * empty LinkedList.
	 */
	private static List<Triple> convertEntries(List<Sample> watchList) {
		List<Triple> accGyroData = new LinkedList<>();
		for (Sample mSwimData : watchList) {
			Triple sensorFeature = new Triple();
			sensorFeature.setFirst(mSwimData.getFirst());
			sensorFeature.setSecond(mSwimData.getSecond());
			sensorFeature.setThird(mSwimData.getThird());
			accGyroData.add(sensorFeature);
		}
		return accGyroData;
	}
}
