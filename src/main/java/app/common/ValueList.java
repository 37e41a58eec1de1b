package app.common;

public final class ValueList extends LiteMessage<ValueList, ValueList.Builder> implements ValueListOrBuilder {
   private static final ValueList DEFAULT_INSTANCE = new ValueList();
   private static volatile MessageParser<ValueList> PARSER;
   public static final int VALUES_FIELD_NUMBER = 1;
   private ProtoInternal.ProtoList<ProtoValue> values_ = emptyProtobufList();

   static {
      LiteMessage.registerDefaultInstance(ValueList.class, DEFAULT_INSTANCE);
   }

   private ValueList() {
   }

   public static ValueList getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dynamicMethod(LiteMessage.Operation method, Object arg0, Object arg1) {
      switch (method) {
      case NEW_MUTABLE_INSTANCE:
         return new ValueList();
      case NEW_BUILDER:
         return new ValueList.Builder();
      case BUILD_MESSAGE_INFO:
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"values_", ProtoValue.class});
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER: {
         MessageParser<ValueList> parser = PARSER;
         if (parser == null) {
            synchronized (ValueList.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new LiteMessage.DefaultParser<>(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }
         return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED:
         return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static final class Builder extends LiteMessage.BuilderBase<ValueList, ValueList.Builder> implements ValueListOrBuilder {
      private Builder() {
         super(ValueList.DEFAULT_INSTANCE);
      }
   }
}
